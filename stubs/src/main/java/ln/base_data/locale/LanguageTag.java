// Stand-in for the maker's library ln.base_data: language and country of a locale
package ln.base_data.locale;

import java.util.Locale;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * A language (ISO 639, lower case) with an optional country (ISO 3166, upper case), encoded as
 * {@code de_AT} or {@code de}. Decoding also accepts {@code de-AT} and any letter case.
 */
public final class LanguageTag implements Data<LanguageTag> {

    private static final Pattern FORMAT = Pattern.compile("([A-Za-z]{2,3})(?:[_-]([A-Za-z]{2}))?");

    public static final LanguageTag de_AT = new LanguageTag("de", "AT");
    public static final LanguageTag de_DE = new LanguageTag("de", "DE");
    public static final LanguageTag de_CH = new LanguageTag("de", "CH");
    public static final LanguageTag en_US = new LanguageTag("en", "US");
    public static final DataType<LanguageTag> TYPE = DataType.of(LanguageTag.class, LanguageTag::decode);

    private final String language;
    private final String country;

    private LanguageTag(String language, String country) {
        this.language = language;
        this.country = country;
    }

    private static LanguageTag decode(String text) {
        Matcher matcher = FORMAT.matcher(text.strip());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid language tag: " + text);
        }
        String country = matcher.group(2) == null ? "" : matcher.group(2).toUpperCase(Locale.ROOT);
        return new LanguageTag(matcher.group(1).toLowerCase(Locale.ROOT), country);
    }

    public LanguageCode getLanguageCode() {
        return new LanguageCode(language);
    }

    public CountryCode getCountryCode() {
        return new CountryCode(country);
    }

    @Override
    public boolean isNIL() {
        return false;
    }

    @Override
    public String encode() {
        return country.isEmpty() ? language : language + "_" + country;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof LanguageTag && ((LanguageTag) other).language.equals(language)
                && ((LanguageTag) other).country.equals(country);
    }

    @Override
    public int hashCode() {
        return Objects.hash(language, country);
    }

    @Override
    public String toString() {
        return encode();
    }

    /** ISO 639 language code, e.g. "de". */
    public record LanguageCode(String code) {

        public String getLanguageCode() {
            return code;
        }
    }

    /** ISO 3166 country code, e.g. "AT"; empty if the tag names no country. */
    public record CountryCode(String code) {

        public String getCountryCode() {
            return code;
        }
    }
}
