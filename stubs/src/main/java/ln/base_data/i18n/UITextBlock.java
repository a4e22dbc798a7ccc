// Stand-in for the maker's library ln.base_data: translatable multi-line UI text
package ln.base_data.i18n;

import java.util.Map;

import ln.base_data.Data;

/**
 * A multi-line UI text; translated like {@link UIText}.
 */
public final class UITextBlock extends TranslatableText implements Data<UITextBlock> {

    private UITextBlock(String text, boolean german, Map<String, Object> params) {
        super(text, german, params);
    }

    public static UITextBlock DE(String germanText) {
        return new UITextBlock(germanText, true, Map.of());
    }

    public static TextBuilder<UITextBlock> textDE(String germanTemplate) {
        return new TextBuilder<>(germanTemplate, true, UITextBlock::new);
    }

    public static TextBuilder<UITextBlock> textGlobal(String template) {
        return new TextBuilder<>(template, false, UITextBlock::new);
    }

    public static TextBuilder.Condition<UITextBlock> iif(boolean condition) {
        return new TextBuilder.Condition<>(condition, UITextBlock::new);
    }
}
