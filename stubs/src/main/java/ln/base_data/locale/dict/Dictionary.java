// Stand-in for the maker's library ln.base_data: translation table from German to one language
package ln.base_data.locale.dict;

import java.util.Map;

/**
 * Translates German UI texts (the keys) into one language.
 */
public final class Dictionary {

    private final Map<String, String> translations;

    private Dictionary(Map<String, String> translations) {
        this.translations = Map.copyOf(translations);
    }

    /** A dictionary of German texts and their translations. */
    public static Dictionary of(Map<String, String> translations) {
        return new Dictionary(translations);
    }

    /** The translation of the German text, or the German text itself if the dictionary lacks it. */
    public String translate(String germanText) {
        return translations.getOrDefault(germanText, germanText);
    }
}
