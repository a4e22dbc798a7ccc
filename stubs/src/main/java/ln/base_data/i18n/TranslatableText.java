// Stand-in for the maker's library ln.base_data: shared implementation of UIText, UITextBlock, UIName
package ln.base_data.i18n;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import ln.base_data.Data;

/**
 * A text template, German (translated at display time) or language-neutral, with parameters. Each
 * placeholder (e.g. "%1") is replaced by the display string of its value, in one pass.
 */
abstract class TranslatableText {

    private final String text;
    private final boolean german;
    private final Map<String, Object> params;

    TranslatableText(String text, boolean german, Map<String, Object> params) {
        this.text = Objects.requireNonNull(text);
        this.german = german;
        this.params = Collections.unmodifiableMap(new LinkedHashMap<>(params));
    }

    public boolean isNIL() {
        return text.isEmpty();
    }

    /** The untranslated text with its parameters. */
    public String encode() {
        return substitute(text);
    }

    /** The text in the current UI language with its parameters. */
    public String toDisplayString() {
        return substitute(german ? Translations.translate(text) : text);
    }

    private String substitute(String template) {
        if (params.isEmpty()) {
            return template;
        }
        String alternatives = params.keySet().stream()
                .sorted(Comparator.comparingInt(String::length).reversed())
                .map(Pattern::quote)
                .collect(Collectors.joining("|"));
        Matcher matcher = Pattern.compile(alternatives).matcher(template);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            matcher.appendReplacement(result, Matcher.quoteReplacement(displayString(params.get(matcher.group()))));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static String displayString(Object value) {
        if (value instanceof Data) {
            return ((Data<?>) value).toDisplayString();
        }
        return value == null ? "" : value.toString();
    }

    @Override
    public boolean equals(Object other) {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        TranslatableText that = (TranslatableText) other;
        return text.equals(that.text) && german == that.german && params.equals(that.params);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, german, params);
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
