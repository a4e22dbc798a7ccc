// Stand-in for the maker's library ln.base_data: service (ServiceLoader) that supplies dictionaries
package ln.base_data.i18n;

import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.dict.Dictionary;

/**
 * Implemented by the program and found with {@link java.util.ServiceLoader}: supplies the dictionary
 * that translates the German UI texts into a language.
 */
public interface LocalizationService {

    Dictionary getDictionary(LanguageTag languageTag);
}
