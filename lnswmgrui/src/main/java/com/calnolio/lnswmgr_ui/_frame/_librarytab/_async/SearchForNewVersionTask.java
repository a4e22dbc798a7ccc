/*
 * Checks in the background whether a newer version of one program is available and returns the
 * answer as a Bool. The task cannot be aborted and shows indeterminate progress. The constructor
 * passes a predicate that returns true for any exception, so every failure is marked silent. When
 * the UPDATE_DELAY developer option is on, the check waits before it runs.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.other.Bool;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class SearchForNewVersionTask extends AbstractSWMBackgroundTask<Bool> {

    private final ProgramAPI program;

    public SearchForNewVersionTask(
            @NotNull UIFrame parentFrame,
            @NotNull ProgramAPI program) {
        super(parentFrame, AbstractUIBackgroundTask.Abortable.OFF, AbstractUIBackgroundTask.Progress.INFINITY, 100, new SimpleNotNullProperty<>(Text.valueOf("Updating program")));
        this.program = program;
        setSilentException(e -> true);
    }

    @NotNull
    @Override
    public Name getTaskName() {
        // For example, "Foo" gives "Search for new version Foo".
        return Name.valueOf("Search for new version " + program.getName().stringValue());
    }

    @NotNull
    @Override
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler bei der Suche nach einer neueren Version");
    }

    @Override
    protected Bool execute() throws KickStarterException {
        if (DeveloperOptions.UPDATE_DELAY.isEnabled()) {
            try {
                //developer option: artificial delay of five seconds before the check
                Thread.sleep(5000);
            } catch (InterruptedException e) {
                // Restores the interrupt flag instead of dropping it. The version check below
                // still runs after an interrupted wait.
                Thread.currentThread().interrupt();
            }
        }
        // The facade's boolean answer is wrapped in Bool, the result type of this task.
        return Bool.valueOf(SoftwareManagerCore.getFacade().isNewVersionAvailable(program));
    }

    @NotNull
    @Override
    protected Logger getLogger() {
        return LogManager.getLogger(SearchForNewVersionTask.class);
    }
}
