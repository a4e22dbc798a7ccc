// Stand-in for the maker's library ln.base_locale: language, collation and formats of one translation
package ln.base_locale;

import java.text.Collator;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;

/**
 * The language of a translation with its sort order and formats.
 */
public interface BaseTranslationService {

    Collator getCollator();

    LanguageTag getLanguageTag();

    DataFormatContext getDataFormatContext();
}
