/*
 * Fetches the list of programs installable from a given update server as an abortable background
 * task with indeterminate progress. It shares an AtomicBoolean with its creator: while that flag
 * is false, execute returns an empty list without contacting the server, and any exception counts
 * as silent.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._async;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;

import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * Task which loads available programs from update server in the background.
 */
public final class LoadAvailableProgramsTask extends AbstractSWMBackgroundTask<IList<InstallableProgram>> {

    /**
     * The server URL.
     */
    @NotNull
    private final URL serverUrl;

    /**
     * Provides access to current state of isActive.
     */
    @NotNull
    private final AtomicBoolean activeFlag;

    /**
     * Creates a new LoadAvailableProgramsTask.
     *
     * @param serverUrl the server URL.
     * @param frame the frame.
     * @param activeFlag provides access to current state of isActive.
     */
    public LoadAvailableProgramsTask(
            @NotNull final URL serverUrl,
            @NotNull final UIFrame frame,
            @NotNull final AtomicBoolean activeFlag) {
        // Abortable is ON so the creator can ask the task to stop; with infinite progress the
        // maximum is given as 0.
        super(frame, AbstractUIBackgroundTask.Abortable.ON, AbstractUIBackgroundTask.Progress.INFINITY, 0,
                new SimpleNotNullProperty<>(Text.NIL));
        this.serverUrl = serverUrl;
        this.activeFlag = activeFlag;
        // Exceptions are silent when caused by an InterruptedException or when the flag is already
        // false, so a caller that no longer waits shows no error for a stale load.
        setSilentException(
                exception -> exception.getCause() instanceof InterruptedException || !activeFlag.get()
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IList<InstallableProgram> execute() throws KickStarterException {
        // The flag is read once before the call; if it turns false during the server request, the
        // list is still returned and the caller has to ignore it.
        if (!activeFlag.get()) {
            return IList.of();
        }
        return SoftwareManagerCore.getFacade().readInstallablePrograms(serverUrl);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler beim Laden der installierbaren Anwendungen");
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Name getTaskName() {
        return Name.valueOf("Load available applications");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected Logger getLogger() {
        return LogManager.getLogger(LoadAvailableProgramsTask.class);
    }
}
