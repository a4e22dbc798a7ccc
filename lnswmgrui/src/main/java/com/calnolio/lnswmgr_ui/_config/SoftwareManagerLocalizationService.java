/*
 * Loads dictionaries per language tag through LocalizationUtil and caches each one in a HashMap,
 * so a tag is loaded only on its first request and is then kept without eviction.
 */
package com.calnolio.lnswmgr_ui._config;

import com.calnolio.lnswmgr_core.i18n.LocalizationUtil;

import java.util.HashMap;
import java.util.Map;

import ln.base_data.i18n.LocalizationService;
import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.dict.Dictionary;

public class SoftwareManagerLocalizationService implements LocalizationService {

  @Override
  public Dictionary getDictionary(LanguageTag languageTag) {
    return dictionaryCache.computeIfAbsent(languageTag, LocalizationUtil::loadDictionary);
  }

  private Map<LanguageTag, Dictionary> dictionaryCache = new HashMap<>();
}
