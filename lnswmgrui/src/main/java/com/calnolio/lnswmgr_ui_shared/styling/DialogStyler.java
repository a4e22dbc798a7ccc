package com.calnolio.lnswmgr_ui_shared.styling;

import java.util.function.Function;

import ln.ui_node.StyleService;
import ln.ui_style.styleworld.StyleWorld;
import ln.ui_visual.dialog.AbstractDialog;

import org.jetbrains.annotations.NotNull;

/**
 * Gives dialogs the style sheet of a program.
 */
public final class DialogStyler {

    private DialogStyler() {
    }

    /**
     * Sets a new style sheet, made in the nodes' style world, on the dialog.
     *
     * @param dialog       the dialog to style
     * @param sheetFactory makes the style sheet
     * @param <D>          the type of the dialog
     * @return the dialog
     */
    @NotNull
    public static <D extends AbstractDialog<?>> D applyStyling(@NotNull D dialog,
                                                               @NotNull Function<StyleWorld, ? extends SharedStyleSheet> sheetFactory) {
        // The sheet is made from the style world of the node style sheet manager and replaces any
        // sub style sheet the dialog had before.
        dialog.propSubStyleSheet().set(sheetFactory.apply(StyleService.get().getUINodeStyleSheetManager().getStyleWorld()));
        return dialog;
    }
}
