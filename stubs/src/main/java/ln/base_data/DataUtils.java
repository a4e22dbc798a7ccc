// Stand-in for the maker's library ln.base_data: helpers around data values
package ln.base_data;

import java.util.Locale;

import ln.base_data.locale.LanguageTag;

/**
 * Reads data values from the operating system.
 */
public final class DataUtils {

    private DataUtils() {
    }

    /** The language of the OS default locale, or the fallback if it names no language and country. */
    public static LanguageTag readFromSystem(LanguageTag fallback) {
        Locale locale = Locale.getDefault();
        if (locale.getLanguage().isEmpty() || locale.getCountry().isEmpty()) {
            return fallback;
        }
        try {
            return LanguageTag.TYPE.decode(locale.getLanguage() + "_" + locale.getCountry());
        } catch (IllegalArgumentException e) {
            return fallback;
        }
    }
}
