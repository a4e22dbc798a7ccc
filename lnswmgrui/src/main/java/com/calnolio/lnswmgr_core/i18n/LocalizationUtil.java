package com.calnolio.lnswmgr_core.i18n;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ln.base_data.locale.LanguageTag;
import ln.base_data.locale.dict.Dictionary;

import org.jetbrains.annotations.NotNull;

/**
 * The translations of the Software Manager's German texts: the resource
 * {@code com/calnolio/lnswmgr_core/i18n/dictionary_<tag>.properties} (UTF-8; German text = translation) of
 * the language (e.g. {@code en}), overridden by the one of the full tag (e.g. {@code en_US}).
 */
public final class LocalizationUtil {

    private LocalizationUtil() {
    }

    /** The dictionary of the language; empty (German texts stay) if none is shipped. */
    public static @NotNull Dictionary loadDictionary(@NotNull LanguageTag languageTag) {
        Map<String, String> translations = new HashMap<>();
        // The language code is loaded first and the full tag second, so an en_US entry overrides
        // the en entry for the same German text. If both tags are equal, the same file is simply
        // loaded twice.
        for (String tag : new String[] {languageTag.getLanguageCode().getLanguageCode(), languageTag.encode()}) {
            // The resource name is relative to this class's package.
            try (InputStream in = LocalizationUtil.class.getResourceAsStream("dictionary_" + tag + ".properties")) {
                if (in != null) {
                    Properties properties = new Properties();
                    // An explicit UTF-8 reader is needed because Properties.load(InputStream)
                    // assumes ISO-8859-1.
                    properties.load(new InputStreamReader(in, StandardCharsets.UTF_8));
                    properties.forEach((german, translation) -> translations.put((String) german, (String) translation));
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return Dictionary.of(translations);
    }
}
