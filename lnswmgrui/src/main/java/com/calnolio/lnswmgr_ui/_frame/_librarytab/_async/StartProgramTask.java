/*
 * Starts one program in the background through the core facade and reports progress through the
 * ProgressAccess the caller supplies. It uses the two-argument base constructor, so it sets no
 * abort or progress mode of its own, unlike the update and version-check tasks.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class StartProgramTask extends AbstractSWMBackgroundTask<Void> {

    private final ProgramAPI program;
    private final ProgressAccess progress;

    public StartProgramTask(
            @NotNull UIFrame parentFrame,
            @NotNull ProgramAPI program,
            @NotNull ProgressAccess progress) {
        super(parentFrame, new SimpleNotNullProperty<>(Text.valueOf("Starting program")));
        this.program = program;
        this.progress = progress;
    }

    @Override
    protected Void execute() throws KickStarterException {
        // The facade identifies the program by name only. The caller's ProgressAccess is passed
        // straight through, so progress reported while the program starts reaches whoever created
        // it.
        SoftwareManagerCore.getFacade().startProgram(this.program.getName(), this.progress);
        return null;
    }

    @NotNull
    @Override
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler beim Start der Anwendung");
    }

    @NotNull
    @Override
    public Name getTaskName() {
        // For example, "Foo" gives "Start Foo".
        return Name.valueOf("Start " + program.getName().stringValue());
    }

    @NotNull
    @Override
    protected Logger getLogger() {
        return LogManager.getLogger(StartProgramTask.class);
    }
}
