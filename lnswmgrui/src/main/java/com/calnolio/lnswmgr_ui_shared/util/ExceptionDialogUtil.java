package com.calnolio.lnswmgr_ui_shared.util;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_ui_shared.styling.DialogStyler;
import com.calnolio.lnswmgr_ui_shared.styling.SharedStyleSheet;

import java.util.function.Supplier;

import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.Dialog;
import ln.ui_visual.dialog.DialogFactory;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows an error to the user.
 */
public final class ExceptionDialogUtil {

    private ExceptionDialogUtil() {
    }

    /**
     * Shows an error dialog with the title, the message as header and the text of the error below it. The
     * text of a {@link KickStarterException} (the error or one of its causes) is its own message; a
     * KickStarterException that reports a user error ({@link KickStarterException#isInfo()}) is shown as
     * information. Runs on the UI thread: at once when called there, otherwise later.
     *
     * @param owner   the window the dialog belongs to
     * @param error   gives the error to show
     * @param title   the title of the dialog
     * @param message what failed, for the user
     */
    public static void show(@NotNull UIFrame owner, @NotNull Supplier<? extends Throwable> error,
                            @NotNull UIText title, @NotNull Data<?> message) {
        // The supplier is called once, on the calling thread, before any switch to the UI thread.
        Throwable throwable = error.get();
        KickStarterException kickStarterException = findKickStarterException(throwable);
        // The text comes from the KickStarterException's message if there is one, otherwise the
        // localized message, otherwise the simple class name. So an error without a message still
        // shows its type.
        Text text = Text.safeValueOf(kickStarterException != null ? kickStarterException.getMessage()
                : throwable.getLocalizedMessage() != null ? throwable.getLocalizedMessage()
                : throwable.getClass().getSimpleName());
        // Text and exception are computed beforehand and captured, so only the dialog is built on
        // the UI thread.
        UINodeService.get().runInUIThread(() -> {
            Dialog dialog = kickStarterException != null && kickStarterException.isInfo()
                    ? DialogFactory.newInfoDialog(owner, title, message, text)
                    : DialogFactory.newErrorDialog(owner, title, message, text);
            DialogStyler.applyStyling(dialog, SharedStyleSheet::new).display();
        });
    }

    @Nullable
    private static KickStarterException findKickStarterException(@Nullable Throwable throwable) {
        // Walks from the error itself down its causes. The first KickStarterException wins, so an
        // outer one hides an inner one; null gives null.
        for (Throwable each = throwable; each != null; each = each.getCause()) {
            if (each instanceof KickStarterException) {
                return (KickStarterException) each;
            }
        }
        return null;
    }
}
