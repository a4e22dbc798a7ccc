/*
 * Runs the install of the program chosen in the wizard as an abortable background task with
 * progress from 0 to 100 and, for service installations, also sets up the service. The config
 * comes from a supplier handed in through setConfig, which execute needs before it runs;
 * getTaskName copes with it missing. execute reads the install settings from the config, asks the
 * core facade to install, then either installs the service or installs and starts it, waits for
 * the expected service state and checks it. A KickStarterException after the program is installed
 * uninstalls it again before being rethrown; on success the program-modified callback is told a
 * program was added.
 */
package com.calnolio.lnswmgr_ui._frame._installtab._async;

import com.calnolio.base.collection.map.RMap;
import com.calnolio.base.sugar.Checks;
import com.calnolio.lnswmgr_core.InstallationType;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame.ProgramModifiedCallback;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_ui._frame._util.ServiceStatusRequester;
import com.calnolio.lnswmgr_ui_shared.DeveloperOptions;
import com.calnolio.lnswmgr_ui_shared.async.AbstractSWMBackgroundTask;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceUpdateException;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;
import com.calnolio.lnswmgr_update.progress.ProgressStep;
import com.calnolio.program.ProgramType;

import java.io.IOException;
import java.net.URL;
import java.util.EnumSet;
import java.util.function.Supplier;

import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Name;
import ln.base_data.text.Text;
import ln.ui_node.control.progress.AbstractUIBackgroundTask;
import ln.ui_node.window.master.UIFrame;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background task providing an installation process.
 */
public final class InstallationTask extends AbstractSWMBackgroundTask<Boolean> {

    /**
     * The progress step the task starts with.
     */
    private static final int PROGRESS_START = 0;

    /**
     * The point where the progress max is reached.
     */
    private static final int PROGRESS_MAX = 100;

    /**
     * The config to start the installation with.
     */
    @Nullable
    private Supplier<InstallConfig> configSupplier;

    /**
     * Supplier for the callback should be called on program modified.
     */
    private final Supplier<ProgramModifiedCallback> callbackSupplier;

    /**
     * Creates a new InstallationTask with given frame.
     *
     * @param frame the frame to show progress.
     * @param callbackSupplier Supplier for the callback should be called on program modified.
     */
    public InstallationTask(@NotNull final UIFrame frame, @NotNull Supplier<ProgramModifiedCallback> callbackSupplier) {
        // Errors whose cause is a ServiceUpdateException of type ILLEGAL_ACTION are treated as
        // silent exceptions; all others are not.
        super(frame, AbstractUIBackgroundTask.Abortable.ON, AbstractUIBackgroundTask.Progress.DEFINABLE, PROGRESS_MAX,
                new SimpleNotNullProperty<>(Text.NIL));
        this.callbackSupplier = callbackSupplier;
        setSilentException(
                exception -> exception.getCause() instanceof ServiceUpdateException
                        && ((ServiceUpdateException) exception.getCause()).getType() == ServiceUpdateException.Type.ILLEGAL_ACTION
        );
    }

    /**
     * Sets the config. See {@link #getTaskName()}
     *
     * @param configSupplier the supplier for config to set.
     */
    public void setConfig(@NotNull final Supplier<InstallConfig> configSupplier) {
        // Kept as a supplier, so the config is read only when getTaskName or execute run, not when
        // it is set.
        this.configSupplier = configSupplier;
    }

    /**
     * Returns the name of the current task according to the program to install.
     *
     * @return the task name.
     */
    @Override
    @NotNull
    public Name getTaskName() {
        // Without a config or chosen program the name is N/A; otherwise it is Installer_ plus the
        // program ID, e.g. Installer_ABC for the ID ABC.
        @Nullable InstallableProgram program = configSupplier != null
                ? configSupplier.get().propInstallableProgram().getValueAsObject()
                : null;
        return program != null
                ? Name.valueOf("Installer_" + program.getProgramID())
                : Name.safeValueOf("N/A");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected UIText getErrorTitle() {
        return UIText.DE("Fehler bei der Installation");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected Boolean execute() throws KickStarterException, InterruptedException {
        // set initial step
        setStep(PROGRESS_START);

        // collect information about program to install
        InstallConfig config = configSupplier.get();
        // Most values are read once up front; only the service start type is read later, inside
        // the service branches.
        @NotNull InstallableProgram program = Checks.assertNotNull(config.propInstallableProgram().getValueAsObject());
        URL serverUrl = config.getServerURL();
        String id = program.getProgramID();
        String version = config.propVersion().get().stringValue();
        Name name = config.propProgramName().get();
        RMap paramValues = config.getAllParameterValues();
        ProgramType type = program.getProgramType();
        ProgressAccess progressPort = SoftwareManagerUIExecutionContext.getInstance();
        // An unset installation type falls back to UIApplication, and this type decides below
        // whether any service step runs.
        InstallationType installationType = config.propInstallationType().optionalView().orElse(InstallationType.UIApplication);
        boolean instantStart = config.isInstantStart().isTrue();
        String downloadLocation = config.propDownloadLocation().get();

        // start actual installation
        try {
            // Progress of the install itself is reported through progressPort, the UI execution
            // context.
            SoftwareManagerCore.getFacade().installProgram(
                    type, serverUrl, id, version, name, paramValues, installationType, downloadLocation, null, progressPort);
        } catch (IOException ioe) {
            // An IOException during the install is wrapped with the same message as a failed
            // descriptor read, keeping the cause attached.
            throw new KickStarterException(UIText.DE("Der Programmdeskriptor konnte nicht gelesen werden."), ioe);
        }

        // Looked up by the name from the config; this is the program the service steps and the
        // cleanup below act on.
        ProgramAPI installed = SoftwareManagerCore.getFacade().getProgram(name);
        // The two service branches exclude each other through instantStart: without it the service
        // is only installed and awaited in STOPPED, with it the service is also started and
        // awaited in RUNNING.
        try {
            // install the service if requested
            if (installationType.isServiceInstallation() && !instantStart) {
                progressPort.setProgressStep(ProgressStep.INSTALL_SERVICE);
                ServiceStartType startType = config.propServiceStartType().getValueAsObject();
                assert startType != null : "Can't be null in service case!";
                try {
                    SoftwareManagerCore.getFacade().installService(installed, startType);
                } catch (ServiceUpdateException e) {
                    throw KickStarterException.fromServiceUpdateException(e);
                }
                if (!DeveloperOptions.UI_FAKE_MODE.isEnabled()) {
                    // Waiting is skipped in UI fake mode; the check that follows still runs
                    // against whatever state the program reports.
                    new ServiceStatusRequester().requestStatus(installed, EnumSet.of(ServiceState.STOPPED), 20);
                }
                // A failed check is logged with the program name and turned into a
                // KickStarterException, which the catch below answers by uninstalling.
                if (!installed.propServiceState().get().isInstalled()) {
                    getLogger().warn("Can't install service for program " + name.stringValue());
                    throw new KickStarterException(UIText.DE("Service konnte nicht installiert werden!"));
                }
            }
            if (installationType.isServiceInstallation() && instantStart) {
                progressPort.setProgressStep(ProgressStep.INSTALL_SERVICE);
                ServiceStartType startType = config.propServiceStartType().getValueAsObject();
                assert startType != null : "Can't be null in service case!";
                try {
                    SoftwareManagerCore.getFacade().installServiceAndStart(installed, startType);
                } catch (ServiceUpdateException e) {
                    throw KickStarterException.fromServiceUpdateException(e);
                }
                if (!DeveloperOptions.UI_FAKE_MODE.isEnabled()) {
                    new ServiceStatusRequester().requestStatus(installed, EnumSet.of(ServiceState.RUNNING), 40);
                }
                // Here the service must report exactly RUNNING; any other state, e.g. STOPPED,
                // fails the task.
                if ((installed.propServiceState().get().getServiceState() != ServiceState.RUNNING)) {
                    getLogger().warn("Can't install and run service for program " + name.stringValue());
                    throw new KickStarterException(UIText.DE("Service konnte nicht installiert und gestartet werden!"));
                }
            }
            // The callback is informed only after every requested service step succeeded.
            callbackSupplier.get().programModified(installed, ProgramModifiedCallback.TYPE.PROGRAM_ADDED);
        }
        catch (KickStarterException kse) {
            // The program is removed again so a failed service setup does not leave it installed,
            // and the same exception is rethrown so the task still fails.
            getLogger().log(Level.ERROR,"unknown error occurred during service installation task: ", kse);
            SoftwareManagerCore.getFacade().uninstallProgram(installed.getName(), true, null);
            throw kse;
        }
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @NotNull
    protected Logger getLogger() {
        return LogManager.getLogger(InstallationTask.class);
    }
}
