// Stand-in for the maker's library ln.base_data: builder of UI texts with parameters
package ln.base_data.i18n;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Collects the parameters of a text template; {@link #build()} creates the text.
 *
 * @param <R> the text class built (UIText or UITextBlock)
 */
public final class TextBuilder<R> {

    /** Creates a text class from template, language flag and parameters. */
    @FunctionalInterface
    interface Factory<R> {
        R create(String text, boolean german, Map<String, Object> params);
    }

    private final String text;
    private final boolean german;
    private final Factory<R> factory;
    private final Map<String, Object> params = new LinkedHashMap<>();

    TextBuilder(String text, boolean german, Factory<R> factory) {
        this.text = text;
        this.german = german;
        this.factory = factory;
    }

    /** Replaces the placeholder (e.g. "%1") with the display string of the value (a Data, number, String...). */
    public TextBuilder<R> param(String placeholder, Object value) {
        params.put(placeholder, value);
        return this;
    }

    public R build() {
        return factory.create(text, german, params);
    }

    /**
     * Picks one of two German templates: {@code iif(cond).thenDE(a).otherwise(b)} builds {@code a} if the
     * condition holds, else {@code b}.
     *
     * @param <R> the text class built
     */
    public static final class Condition<R> {

        private final boolean condition;
        private final Factory<R> factory;
        private String thenText = "";

        Condition(boolean condition, Factory<R> factory) {
            this.condition = condition;
            this.factory = factory;
        }

        public Condition<R> thenDE(String germanText) {
            thenText = germanText;
            return this;
        }

        public TextBuilder<R> otherwise(String germanText) {
            return new TextBuilder<>(condition ? thenText : germanText, true, factory);
        }
    }
}
