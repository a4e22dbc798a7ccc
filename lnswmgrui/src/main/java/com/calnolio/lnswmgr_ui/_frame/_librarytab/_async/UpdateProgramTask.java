/*
 * Updates one program in the background through the core facade. Unlike the start and
 * version-check tasks, this task is built abortable and with definable progress, so the caller's
 * ProgressAccess can drive a measured display. The facade receives the program name together with
 * the caller's UpdateHandler.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.update.UpdateHandler;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public class UpdateProgramTask extends AbstractSWMBackgroundTask<Void> {

    private final ProgramAPI program;
    private final ProgressAccess progress;
    private final UpdateHandler updateHandler;

    public UpdateProgramTask(@NotNull UIFrame parentFrame,
                             @NotNull ProgramAPI program,
                             @NotNull ProgressAccess progress,
                             @NotNull UpdateHandler updateHandler){
        // The fourth argument is passed as given. Abortable.ON and Progress.DEFINABLE are what set
        // this task apart from its sibling tasks.
        super(parentFrame, AbstractUIBackgroundTask.Abortable.ON, AbstractUIBackgroundTask.Progress.DEFINABLE, 100, new SimpleNotNullProperty<>(Text.valueOf("Updating program")));
        this.program = program;
        this.progress = progress;
        this.updateHandler = updateHandler;
    }

    @Override
    protected Void execute() throws KickStarterException, InterruptedException {
        // execute also declares InterruptedException, so an interrupt raised inside the facade
        // update leaves the task instead of being handled here.
        SoftwareManagerCore.getFacade().updateProgram(this.program.getName(), this.progress, this.updateHandler);
        return null;
    }

    @NotNull
    @Override
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler beim Updaten");
    }

    @NotNull
    @Override
    public Name getTaskName() {
        // For example, "Foo" gives "Update Foo".
        return Name.valueOf("Update " + program.getName().stringValue());
    }

    @NotNull
    @Override
    protected Logger getLogger() {
        return LogManager.getLogger(UpdateProgramTask.class);
    }
}
