package com.calnolio.lnswmgr_ui._frame._uninstallprogramdialog._async;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/** Remove the specified program. */
public final class UnInstallProgramTask extends AbstractSWMBackgroundTask<Boolean> {
    
    /** Flag indicating, whether user data are to be removed too. */
    private final boolean removeUserData;
    /** The program which is to be removed. */
    private final ProgramAPI program;
    
    /** Constructor.
     * @param parent the parent node.
     * @param program the program which is to be uninstalled.
     * @param removeUserData flag indicating, whether user data are to be removed too.
     */
    public UnInstallProgramTask(@NotNull final UIFrame parent, @NotNull final ProgramAPI program, final boolean removeUserData) {
        super(parent, new SimpleNotNullProperty<>(UIText.DE("Entferne Anwendung...")));
        
        this.program = program;
        this.removeUserData = removeUserData;
        
        // Exceptions whose direct cause is a ServiceUpdateException of type ILLEGAL_ACTION are
        // marked silent. Only the immediate cause is checked, so the same exception nested one
        // level deeper does not match.
        setSilentException(ex->ex.getCause() instanceof ServiceUpdateException
                && ((ServiceUpdateException)ex.getCause()).getType()==ServiceUpdateException.Type.ILLEGAL_ACTION);
    }

    /** {@inheritDoc} */
    @Override
    protected Boolean execute() throws KickStarterException, InterruptedException {
        // The program is passed to the facade by its name alone, not as the ProgramAPI object.
        SoftwareManagerCore.getFacade().uninstallProgram(program.getName(), removeUserData, SoftwareManagerUIExecutionContext.getInstance());
        // The result is always true. A failed uninstall shows up only as an exception thrown by
        // uninstallProgram.
        return true;
    }

    /** {@inheritDoc}
     * <p>The error title.
     */
    @Override @NotNull
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler bei der Deinstallation");
    }

    @Override @NotNull
    public Name getTaskName() {
        // A program named "foo" gives the task name "Uninstall foo".
        return Name.valueOf("Uninstall "+program.getName().stringValue());
    }

    /** {@inheritDoc} */
    @Override @NotNull
    protected Logger getLogger() {
        return LogManager.getLogger(UnInstallProgramTask.class);
    }
}
