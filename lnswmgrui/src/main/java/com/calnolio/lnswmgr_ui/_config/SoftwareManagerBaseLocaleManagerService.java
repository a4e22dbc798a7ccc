/*
 * Supplies the UI with translation and number-format settings for the software manager. The UI
 * translation service is one shared instance that reads its language, collator and data format
 * context from SoftwareManagerConfiguration on every call. A language change in the configuration
 * therefore shows up without rebuilding anything, and the controlClass argument is ignored.
 * Fallback services are built fresh on each call for a fixed tag. They use the German format
 * context for the three German tags and an English one for every other tag. Number formatting is
 * fixed to dot grouping, comma decimals and a leading minus sign, whatever the language.
 */
package com.calnolio.lnswmgr_ui._config;

import java.text.Collator;
import java.util.Locale;

import ln.base_data.locale.DataFormatContext;
import ln.base_data.locale.DefaultDataFormatContext;
import ln.base_data.locale.LanguageTag;
import ln.base_data.text.Text;
import ln.base_locale.BaseLocaleManagerService;
import ln.base_locale.BaseTranslationService;
import ln.base_locale.UINegativeNumberFormat;
import ln.base_locale.UINumberFormat;

public class SoftwareManagerBaseLocaleManagerService implements BaseLocaleManagerService {

  /**
   * Shared by both getUITranslationService overloads and by getDataFormatContext, so all three
   * follow the currently configured language.
   */
  private final BaseTranslationService translationService = new BaseTranslationService() {

                                                            @Override
                                                            public Collator getCollator() {
                                                              LanguageTag languageTag = getLanguageTag();
                                                              // Builds the locale from the tag's language and
                                                              // country codes; a tag with language code de and
                                                              // country code AT gives Locale de_AT and a collator
                                                              // for it.
                                                              return Collator.getInstance(new Locale(languageTag
                                                                                                      .getLanguageCode()
                                                                                                      .getLanguageCode(),
                                                                                                     languageTag
                                                                                                                .getCountryCode()
                                                                                                                .getCountryCode()));
                                                            }

                                                            @Override
                                                            public LanguageTag getLanguageTag() {
                                                              return SoftwareManagerConfiguration
                                                                                                 .getInstance()
                                                                                                 .getLanguage();
                                                            }

                                                            @Override
                                                            public DataFormatContext getDataFormatContext() {
                                                              // Reads the property's current value on each call,
                                                              // so the result changes as soon as the configured
                                                              // language changes.
                                                              return SoftwareManagerConfiguration
                                                                                                 .getInstance()
                                                                                                 .getDataFormatContext()
                                                                                                 .get();
                                                            }
                                                          };

  @Override
  public BaseTranslationService getUITranslationService() {
    return translationService;
  }

  @Override
  public BaseTranslationService getUITranslationService(String controlClass) {
    // Every control class gets the same shared service.
    return translationService;
  }

  @Override
  public BaseTranslationService getFallbackTranslationService(LanguageTag languageTag) {
    // A new anonymous service on each call; its collator and formats depend only on the given tag,
    // never on the configuration.
    return new BaseTranslationService() {

      @Override
      public Collator getCollator() {
        return Collator.getInstance(new Locale(languageTag.getLanguageCode().getLanguageCode(),
                                               languageTag.getCountryCode().getCountryCode()));
      }

      @Override
      public LanguageTag getLanguageTag() {
        return languageTag;
      }

      @Override
      public DataFormatContext getDataFormatContext() {
        // de_AT, de_CH and de_DE share the German format context; any other tag gets English
        // formats backed by the en_US dictionary, even when the tag itself is not English.
        if (languageTag.equals(LanguageTag.de_AT) || languageTag.equals(LanguageTag.de_CH)
            || languageTag.equals(LanguageTag.de_DE)) { return DefaultDataFormatContext.DE; }
        return DefaultDataFormatContext
                                       .EN(DefaultDataFormatContext.loadDictionary(LanguageTag.en_US));
      }
    };
  }

  @Override
  public DataFormatContext getDataFormatContext() {
    return translationService.getDataFormatContext();
  }

  @Override
  public UINumberFormat getUINumberFormat() {
    // Fixed regardless of the language, so even an English UI groups with dots and separates
    // decimals with a comma.
    return UINumberFormat.DOT_GROUPING_SEPARATOR_WITH_COMMA_DECIMAL_SEPARATOR;
  }

  @Override
  public UINegativeNumberFormat getUINegativeNumberFormat() {
    return UINegativeNumberFormat.MINUS_SIGN;
  }

  public Text getUserDataLanguage() {
    // Always the NIL text; no user data language is derived from the configuration.
    return Text.NIL;
  }

}
