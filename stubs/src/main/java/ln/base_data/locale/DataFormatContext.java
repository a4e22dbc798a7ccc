// Stand-in for the maker's library ln.base_data: language-dependent formats and texts
package ln.base_data.locale;

import ln.base_data.locale.dict.Dictionary;

/**
 * The language of the user interface together with its dictionary.
 */
public interface DataFormatContext {

    LanguageTag getLanguageTag();

    Dictionary getDictionary();
}
