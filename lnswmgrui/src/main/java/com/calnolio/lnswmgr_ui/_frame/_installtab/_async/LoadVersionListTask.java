package com.calnolio.lnswmgr_ui._frame._installtab._async;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;

import java.net.URL;
import java.util.Objects;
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
 * Task which loads the versions of a program offered by the update server in the background.
 */
public final class LoadVersionListTask extends AbstractSWMBackgroundTask<IList<ProgramDescriptorLocation>> {

    /**
     * The server URL.
     */
    @NotNull
    private final URL serverUrl;

    /**
     * The id of the program.
     */
    @NotNull
    private final String programId;

    /**
     * Provides access to current state of isActive.
     */
    @NotNull
    private final AtomicBoolean activeFlag;

    /**
     * Creates a new LoadVersionListTask.
     *
     * @param frame the frame.
     * @param config the configuration naming the server and the program.
     * @param activeFlag provides access to current state of isActive.
     */
    public LoadVersionListTask(
            @NotNull final UIFrame frame,
            @NotNull final InstallConfig config,
            @NotNull final AtomicBoolean activeFlag) {
        super(frame, AbstractUIBackgroundTask.Abortable.ON, AbstractUIBackgroundTask.Progress.INFINITY, 0,
                new SimpleNotNullProperty<>(Text.NIL));
        this.serverUrl = config.getServerURL();
        // Fails with a NullPointerException when no installable program is selected. The program
        // id is read once here, so a later change of the selection does not affect a running task.
        this.programId = Objects.requireNonNull(config.propInstallableProgram().getValueAsObject()).getProgramID();
        this.activeFlag = activeFlag;
        // Errors are suppressed when the cause is an interruption or the tab is no longer active.
        // A cancelled or outdated load therefore shows no error dialog.
        setSilentException(
                exception -> exception.getCause() instanceof InterruptedException || !activeFlag.get()
        );
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected IList<ProgramDescriptorLocation> execute() throws KickStarterException {
        // If the tab became inactive before the task ran, the server is not contacted and an empty
        // list is returned.
        if (!activeFlag.get()) {
            return IList.of();
        }
        return SoftwareManagerCore.getFacade().readInstallableProgramDescriptorLocations(serverUrl, programId);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler beim Laden der verfügbaren Versionen");
    }

    /**
     * {@inheritDoc}
     */
    @NotNull
    @Override
    public Name getTaskName() {
        return Name.valueOf("Load version list");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected Logger getLogger() {
        return LogManager.getLogger(LoadVersionListTask.class);
    }
}
