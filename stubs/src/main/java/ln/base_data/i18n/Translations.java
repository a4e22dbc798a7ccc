// Stand-in for the maker's library ln.base_data: translation of German UI texts into the UI language
package ln.base_data.i18n;

import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_locale.BaseLocaleManagerService;

/**
 * Finds the current UI language through the program's {@link BaseLocaleManagerService} and translates
 * German texts with the dictionary of that language. Without a locale manager, or while it cannot tell
 * the language yet, texts stay German.
 */
final class Translations {

    private Translations() {
    }

    static String translate(String germanText) {
        LanguageTag language = currentLanguage();
        if (language == null || "de".equals(language.getLanguageCode().getLanguageCode())) {
            return germanText;
        }
        return DefaultDataFormatContext.loadDictionary(language).translate(germanText);
    }

    private static LanguageTag currentLanguage() {
        try {
            return Holder.LOCALE_MANAGER.map(manager -> manager.getUITranslationService().getLanguageTag())
                    .orElse(null);
        } catch (RuntimeException e) {
            return null; // the program's configuration is not ready yet
        }
    }

    /** Loads the locale manager once, on first use. */
    private static final class Holder {
        static final Optional<BaseLocaleManagerService> LOCALE_MANAGER = load();

        private static Optional<BaseLocaleManagerService> load() {
            try {
                return ServiceLoader.load(BaseLocaleManagerService.class).findFirst();
            } catch (ServiceConfigurationError e) {
                return Optional.empty();
            }
        }
    }
}
