// Stand-in for the maker's library ln.base_data: translatable one-line UI text
package ln.base_data.i18n;

import java.util.Map;

import ln.base_data.Data;

/**
 * A one-line UI text. German texts ({@code DE}, {@code textDE}) are the dictionary keys and are translated
 * into the current UI language when displayed; {@code GLOBAL} texts are shown as they are.
 */
public final class UIText extends TranslatableText implements Data<UIText> {

    public static final UIText NIL = GLOBAL("");

    private UIText(String text, boolean german, Map<String, Object> params) {
        super(text, german, params);
    }

    public static UIText DE(String germanText) {
        return new UIText(germanText, true, Map.of());
    }

    public static UIText GLOBAL(String text) {
        return new UIText(text, false, Map.of());
    }

    public static TextBuilder<UIText> textDE(String germanTemplate) {
        return new TextBuilder<>(germanTemplate, true, UIText::new);
    }

    public static TextBuilder<UIText> textGlobal(String template) {
        return new TextBuilder<>(template, false, UIText::new);
    }

    public static TextBuilder.Condition<UIText> iif(boolean condition) {
        return new TextBuilder.Condition<>(condition, UIText::new);
    }
}
