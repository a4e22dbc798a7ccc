/*
 * Runs the start flow for one program on a background thread and ends by handing the launch to a
 * StartProgramTask. If the program is already marked running, nothing starts and the shared
 * progress state is cleared. Otherwise updateBeforeStart may first run an online update. The
 * software manager then updates itself if needed, and launchStartTask locks the start button, asks
 * the area manager to watch for the start, and runs the task. The shared progress sequence and
 * download listener are reset on every path that does not reach the task, including any exception.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._application;

import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.update.OnlineUpdateHandler;
import com.calnolio.lnswmgr_ui._application.ProgressWriteAccess;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.StartProgramTask;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramUpdateUICoordinator;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdateUtils;
import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramType;

import ln.base_data.i18n.UIText;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;

import org.apache.logging.log4j.LogManager;
import org.jetbrains.annotations.NotNull;

final class ProgramStarter {

    /**
     * Shared progress sink, also passed on to the StartProgramTask.
     */
    private final ProgressWriteAccess progressAccess;

    ProgramStarter(@NotNull ProgressWriteAccess progressAccess) {
        this.progressAccess = progressAccess;
    }

    void runStart(
            boolean startIfUpdated,
            @NotNull ModifiableProgramView view,
            @NotNull ProgramAPI api,
            @NotNull UIApplicationProgramManager areaManager
    ) {
        // An already running program needs no start, so only the progress display is reset.
        if (api.isRunning().isTrue()) {
            progressAccess.setProgressSequence(null);
            progressAccess.setDownloadStatusListener(null);
            return;
        }

        try {
            // False when the update was canceled or failed, or succeeded while startIfUpdated is
            // false; then nothing is launched.
            if (updateBeforeStart(startIfUpdated, api, view)) {
                // Update the software manager itself if needed
                UpdateUtils.updateSoftwareManagerIfNeeded(view);

                // Start program
                launchStartTask(api, view, areaManager);
            } else {
                progressAccess.setProgressSequence(null);
                progressAccess.setDownloadStatusListener(null);
            }

        } catch (Exception ex) {
            ExceptionDialogUtil.show(
                    view.getUIFrame(),
                    () -> ex,
                    UIText.DE("Fehler"),
                    UIText.DE("Beim Starten ist ein unerwarteter Fehler aufgetreten!")
            );
            LogManager.getLogger(ProgramStarter.class).error("unknown error occurred during background task: ", ex);
            // Clears the running flag so the isRunning check at the top does not block a later
            // start attempt.
            api.setRunning(false);
            progressAccess.setProgressSequence(null);
            progressAccess.setDownloadStatusListener(null);
        }
    }

    private void launchStartTask(
            @NotNull ProgramAPI api,
            @NotNull ModifiableProgramView view,
            @NotNull UIApplicationProgramManager areaManager
    ) throws Exception {
        // The start button is disabled first so no second start can be triggered while this launch
        // is under way.
        view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.DISABLE,
                ModifiableProgramView.UpdateUIVisibility.NORMAL);
        // With the timeout, the button is re-enabled if the program is still not running after ten
        // seconds.
        areaManager.requestStart(true);
        // The task is built on the UI thread and get() blocks this background thread until it
        // exists; its work then runs in the background.
        AbstractUIBackgroundTask startTask = UINodeService.get().callInUIThread(
                () -> new StartProgramTask(view.getUIFrame(), api, this.progressAccess)
        ).get();

        UINodeService.get().runInBackground(startTask::runInBackground);
    }

    private boolean updateBeforeStart(
            boolean startIfUpdated,
            @NotNull ProgramAPI program,
            @NotNull ModifiableProgramView view
    ) {
        // Must be off the UI thread because the update coordinator's start() returns only with its
        // final result.
        ThreadAssertion.assertBackgroundThread();
        if (program.getProgramType() == ProgramType.ONLINE) {
            OnlineUpdateHandler updateHandler = new OnlineUpdateHandler(program);

            ProgramUpdateUICoordinator.UpdateResult updateResult =
                    new ProgramUpdateUICoordinator(program, view, progressAccess, updateHandler).start();

            // Example: an update SUCCEEDED with startIfUpdated false gives false, so the program
            // is updated but not started.
            return switch (updateResult) {
                case NO_UPDATE_AVAILABLE -> true;
                case SUCCEEDED -> startIfUpdated;
                case CANCELED, FAILED -> false;
                default -> throw new UnsupportedOperationException("snh");
            };
        } else {
            return true;
        }
    }
}
