// Stand-in for the maker's library ln.base_locale: service (ServiceLoader) that tells the UI language
package ln.base_locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;

/**
 * Implemented by the program and found with {@link java.util.ServiceLoader}: the current language and
 * formats of the user interface. UI texts are translated into the language of
 * {@code getUITranslationService().getLanguageTag()}.
 */
public interface BaseLocaleManagerService {

    BaseTranslationService getUITranslationService();

    BaseTranslationService getUITranslationService(String controlClass);

    BaseTranslationService getFallbackTranslationService(LanguageTag languageTag);

    DataFormatContext getDataFormatContext();

    UINumberFormat getUINumberFormat();

    UINegativeNumberFormat getUINegativeNumberFormat();

    /** The language of the user's data; NIL if it is the UI language. */
    default Text getUserDataLanguage() {
        return Text.NIL;
    }
}
