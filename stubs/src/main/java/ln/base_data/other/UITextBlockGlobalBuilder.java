// Stand-in for the maker's library ln.base_data: builds a language-neutral text block by appending
package ln.base_data.other;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import ln.base_data.Data;
import ln.base_data.i18n.TextBuilder;
import ln.base_data.i18n.UITextBlock;
import ln.base_data.text.Text;

/**
 * Appends strings and data values to one text block. Appended UITexts keep their translation: they are
 * shown in the UI language that is current when the block is displayed.
 */
public final class UITextBlockGlobalBuilder {

    private final List<Object> parts = new ArrayList<>();

    private UITextBlockGlobalBuilder() {
    }

    public static UITextBlockGlobalBuilder create() {
        return new UITextBlockGlobalBuilder();
    }

    public static UITextBlockGlobalBuilder create(Data<?> start) {
        UITextBlockGlobalBuilder builder = new UITextBlockGlobalBuilder();
        builder.append(start);
        return builder;
    }

    /** The display strings of the values, separated by the separator. */
    public static Text join(Collection<? extends Data<?>> values, Data<?> separator) {
        return Text.valueOf(values.stream().map(Data::toDisplayString)
                .collect(Collectors.joining(separator.toDisplayString())));
    }

    public UITextBlockGlobalBuilder append(String text) {
        parts.add(text);
        return this;
    }

    public UITextBlockGlobalBuilder append(Data<?> value) {
        parts.add(value);
        return this;
    }

    public UITextBlockGlobalBuilder appendSpace() {
        return append(" ");
    }

    public UITextBlock toUITextBlock() {
        StringBuilder template = new StringBuilder();
        for (int i = 1; i <= parts.size(); i++) {
            template.append("%").append(i).append('%');
        }
        TextBuilder<UITextBlock> builder = UITextBlock.textGlobal(template.toString());
        for (int i = 1; i <= parts.size(); i++) {
            builder.param("%" + i + "%", parts.get(i - 1));
        }
        return builder.build();
    }

    @Override
    public String toString() {
        return toUITextBlock().toDisplayString();
    }
}
