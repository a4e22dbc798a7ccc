/*
 * Static entry point that opens the language settings dialog on a given frame, seeded with the
 * configuration's data format context, and writes the chosen language tag back into the singleton
 * configuration.
 */
package com.calnolio.lnswmgr_ui._frame._languageandfontdialog;

import com.calnolio.lnswmgr_ui._config.SoftwareManagerConfiguration;

import java.util.function.Consumer;

import ln.base_data.locale.LanguageTag;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.DialogFactory;

import org.jetbrains.annotations.NotNull;

public final class LanguageAndFontDialogConnector {

    /**
     * Non-instantiable holder: reaching the constructor at all, for example via reflection,
     * throws.
     */
    private LanguageAndFontDialogConnector() {
        throw new UnsupportedOperationException("snh");
    }

    public static void openLanguageDialog(@NotNull UIFrame frame) {
        DialogFactory.newLanguageSettingsDialog(
                frame,
                SoftwareManagerConfiguration.getInstance().getDataFormatContext(),
                languageTagSetter()).display();
    }

    @NotNull
    private static Consumer<LanguageTag> languageTagSetter() {
        return tag -> SoftwareManagerConfiguration.getInstance().setLanguage(tag);
    }
}
