// Stand-in for the maker's library ln.base_data: the standard format contexts and dictionary loading
package ln.base_data.locale;

import java.util.Map;
import java.util.Optional;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

import ln.base_data.i18n.LocalizationService;
import ln.base_data.locale.dict.Dictionary;
import ln.base_data.time.point.formats.DateFormats;

/**
 * A format context of one language. Dictionaries come from the program's {@link LocalizationService},
 * found with {@link ServiceLoader}.
 */
public final class DefaultDataFormatContext implements DataFormatContext {

    private static final Dictionary NO_TRANSLATIONS = Dictionary.of(Map.of());

    /** German formats; German texts need no dictionary. */
    public static final DataFormatContext DE =
            new DefaultDataFormatContext(LanguageTag.de_DE, NO_TRANSLATIONS, DateFormats.DD_MM_YYYY);

    private final LanguageTag languageTag;
    private final Dictionary dictionary;
    private final DateFormats dateFormat;

    private DefaultDataFormatContext(LanguageTag languageTag, Dictionary dictionary, DateFormats dateFormat) {
        this.languageTag = languageTag;
        this.dictionary = dictionary;
        this.dateFormat = dateFormat;
    }

    /** English (en_US) formats with the given dictionary. */
    public static DataFormatContext EN(Dictionary dictionary) {
        return new DefaultDataFormatContext(LanguageTag.en_US, dictionary, DateFormats.DD_MM_YYYY);
    }

    public static DataFormatContext of(LanguageTag languageTag, Dictionary dictionary, DateFormats dateFormat) {
        return new DefaultDataFormatContext(languageTag, dictionary, dateFormat);
    }

    /** The dictionary of the language from the program's LocalizationService; empty if there is none. */
    public static Dictionary loadDictionary(LanguageTag languageTag) {
        return Services.LOCALIZATION.map(service -> service.getDictionary(languageTag)).orElse(NO_TRANSLATIONS);
    }

    @Override
    public LanguageTag getLanguageTag() {
        return languageTag;
    }

    @Override
    public Dictionary getDictionary() {
        return dictionary;
    }

    @Override
    public String toString() {
        return "DataFormatContext[" + languageTag + ", " + dateFormat + "]";
    }

    /** Loads the service once, on first use. */
    private static final class Services {
        static final Optional<LocalizationService> LOCALIZATION = load();

        private static Optional<LocalizationService> load() {
            try {
                return ServiceLoader.load(LocalizationService.class).findFirst();
            } catch (ServiceConfigurationError e) {
                return Optional.empty();
            }
        }
    }
}
