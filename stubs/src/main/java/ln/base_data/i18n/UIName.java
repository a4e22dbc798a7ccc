// Stand-in for the maker's library ln.base_data: translatable short name or label
package ln.base_data.i18n;

import java.util.Map;

import ln.base_data.Data;
import ln.base_data.text.Name;

/**
 * A short UI label (button titles, choices); translated like {@link UIText}.
 */
public final class UIName extends TranslatableText implements Data<UIName> {

    private UIName(String text, boolean german) {
        super(text, german, Map.of());
    }

    public static UIName DE(String germanText) {
        return new UIName(germanText, true);
    }

    public static UIName GLOBAL(String text) {
        return new UIName(text, false);
    }

    /** The name in the current UI language. */
    public Name translateToName() {
        return Name.valueOf(toDisplayString());
    }
}
