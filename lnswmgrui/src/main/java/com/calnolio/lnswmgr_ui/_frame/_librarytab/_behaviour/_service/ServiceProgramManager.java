/*
 * Drives a program installed as an operating-system service from the library tab. It maps the
 * observed service status onto the view's start button and turns a button press into install,
 * start, stop or refresh work. That work runs as background ServiceHandlerCallTasks, each followed
 * by a state check through the ProgramStateRequester. activate registers a listener that redraws
 * the button on every status change, and deactivate removes it and stops polling. The update path
 * chains several stages: load the version list, let the user accept the newest newer version,
 * download its descriptor, then run ProgramUpdateUICoordinator with hooks that stop the service
 * beforehand and restart it afterwards.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._service;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.service.ServiceStartType;
import com.calnolio.lnswmgr_core.update.OfflineDirectUpdateHandler;
import com.calnolio.lnswmgr_core.update.ProgramDuringUpdateHandler;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_ui._application.ProgressWriteAccess;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame._coredelegate.SoftwareManagerCore;
import com.calnolio.lnswmgr_ui._frame._installtab.InstallConfig;
import com.calnolio.lnswmgr_ui._frame._installtab._async.DownloadProgramDescriptorTask;
import com.calnolio.lnswmgr_ui._frame._installtab._async.LoadVersionListTask;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonState;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView.StartButtonUsability;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.ServiceHandlerCallTask;
import com.calnolio.lnswmgr_ui._frame._librarytab._async.ServiceHandlerCallTask.ServiceHandlerCall;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramManager;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramStateRequester;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramUpdateUICoordinator;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdatePane;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdateUtils;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_ui_shared.progress.SoftwareManagerProgressSequences;
import com.calnolio.lnswmgr_ui_shared.util.ExceptionDialogUtil;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.lnswmgr_update.ServiceState;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;

import java.net.URL;
import java.util.Comparator;
import java.util.Optional;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import ln.base_binding.ValueChangeListener;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Text;
import ln.ui_node.UINodeService;
import ln.ui_node.control.progress.BackgroundTask;
import ln.ui_node.control.progress.BackgroundTaskCallable;
import ln.ui_node.window.master.UIFrame;
import ln.ui_visual.dialog.DialogFactory;
import ln.ui_x.optionpane.Answer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Program, which is installed as service.
 */
public final class ServiceProgramManager extends ProgramManager {

    private static final Logger LOGGER = LogManager.getLogger(ServiceProgramManager.class);

    private final UIFrame frame;
    /**
     * One hook instance serves every update started from this manager, so its wasRunning flag
     * carries state from preUpdate to postUpdate of the same run.
     */
    private final ServiceUpdateHandler updateHandler = new ServiceUpdateHandler();

    /**
     * The status property can be changed from whichever thread runs refreshServiceState, so the
     * redraw is queued with runLater and the view is touched only from the UI queue.
     */
    private final ValueChangeListener<ServiceStatus> serviceStateListener =
        (value, oldValue, newValue) -> UINodeService.get().runLater(this::updateButtons);

    public ServiceProgramManager(
        final @NotNull UIFrame frame,
        final @NotNull ProgramAPI program,
        final @NotNull ModifiableProgramView view,
        final @NotNull ProgramStateRequester programStateRequester,
        final @NotNull UpdatePane updatePane)
    {
        super(updatePane, program, view, programStateRequester);
        this.frame = frame;
    }

    @Override
    public @NotNull UIText getInstallationType()
    {
        return UIText.DE("Als Dienst installiert");
    }

    @Override
    public void init()
    {
        // Only checks preconditions, and only when assertions are enabled. No listeners or state
        // are set up here; that happens in activate.
        assert program.isServiceCapable();
        assert program.isServiceInstallation();
        assert ServiceHandler.isServiceHandlerAvailable();
    }

    @Override
    public void activate()
    {
        ThreadAssertion.assertUIThread();
        // The listener is registered before the first check is requested, so the status change
        // produced by that check is already rendered.
        program.propServiceState().addChangeListener(serviceStateListener);
        updateButtons();
        requestServiceStateCheck();
    }

    @Override
    public void deactivate()
    {
        ThreadAssertion.assertUIThread();
        // Polling stops first, so no refresh starts after the listener is gone and the view stops
        // following the service.
        programStateRequester.stopRequesting();
        program.propServiceState().removeChangeListener(serviceStateListener);
    }

    @Override
    public void execute()
    {
        ThreadAssertion.assertUIThread();
        // Polling stops and the button is disabled while an action runs, so a second click cannot
        // start another one. Each handled branch ends by requesting a new state check, which
        // resumes polling.
        programStateRequester.stopRequesting();
        view.setStartButtonUsability(StartButtonUsability.DISABLE);

        // A missing installation takes priority over the service state, because the state of an
        // uninstalled service is not meaningful here.
        if (!program.propServiceState().get().isInstalled()) {
            installAsService();
            return;
        }

        final ServiceState state = program.propServiceState().get().getServiceState();
        switch (state) {
            case UNKNOWN:
                requestServiceStateCheck();
                break;
            case RUNNING:
                stopAsService();
                break;
            case STOPPED:
                startAsService();
                break;
            default:
                // STARTING and STOPPING reach this branch. They only log, since updateButtons
                // keeps the button disabled in those states.
                LOGGER.warn("Action started on unsupported service state. Current state is '" + state + "'.");
        }
    }

    @Override
    public void update()
    {
        // Only direct offline-updatable programs take this path.
        assert program.getProgramType() == ProgramType.OFFLINE_UPDATABLE_DIRECT;
        ThreadAssertion.assertUIThread();
        programStateRequester.stopRequesting();
        // The execution context is fetched on the UI thread before the work moves to a background
        // thread, then handed down to every later stage of the update.
        var executionContext = SoftwareManagerUIExecutionContext.getInstance();
        // The install config is built in the background. The version-list task and its please-wait
        // dialog are then created on the UI thread, and the task itself runs in the background
        // while the dialog is shown.
        UINodeService.get().runInBackground(() -> {
            try {
                final URL host = program.getHost();
                final var config = new InstallConfig();
                config.propStoreName().set(UIText.textGlobal(host.toString()).build());
                config.propServer().set(host);
                config.propInstallableProgram().set(new InstallableProgram(
                    program.getProgramID(),
                    program.getName(),
                    program.getProgramType()));
                UINodeService.get().runInUIThread(() -> {
                    final var progressFlag = new AtomicBoolean(true);
                    final var task = new LoadVersionListTask(frame, config, progressFlag);
                    // This callable receives the loaded version list once the task ends and
                    // decides whether the update continues.
                    task.setBackgroundTaskCallable(createVersionLoadCallable(executionContext, host));
                    UINodeService.get().runInBackground(task::runInBackground);
                    final var dialog = DialogFactory.newPleaseWaitDialog(frame, task);
                    dialog.display();
                });
            } catch (final Exception e) {
                // execute-style polling was stopped at the start of update, so a failure here must
                // restart the state check, or the button would no longer follow the service.
                reportUpdateError(executionContext, e);
                requestServiceStateCheck();
            }
        });
    }

    private void updateButtons()
    {
        final ServiceStatus status = program.propServiceState().get();
        final ServiceState serviceState = status.getServiceState();

        // An uninstalled service always shows an enabled install button, whatever getServiceState
        // reports.
        if (!status.isInstalled()) {
            view.changeUI(
                ModifiableProgramView.StartButtonState.INSTALL_SERVICE,
                StartButtonUsability.ENABLE);
            return;
        }

        switch (serviceState) {
            case UNKNOWN:
                // UNKNOWN shows a disabled refresh state until a check delivers a real state.
                view.changeUI(StartButtonState.REFRESH, StartButtonUsability.DISABLE);
                break;
            case RUNNING:
                view.changeUI(StartButtonState.STOP, StartButtonUsability.ENABLE);
                break;
            case STOPPED:
                view.changeUI(StartButtonState.START, StartButtonUsability.ENABLE);
                break;
            case STARTING:
                view.changeUI(StartButtonState.START_PENDING, StartButtonUsability.DISABLE);
                break;
            case STOPPING:
                view.changeUI(StartButtonState.STOP_PENDING, StartButtonUsability.DISABLE);
                break;
            default:
                // Any ServiceState value without a branch here fails loudly instead of leaving the
                // button in a stale state.
                throw new UnsupportedOperationException("snh: unsupported state: " + serviceState);
        }
    }

    private void startAsService()
    {
        assert program.propServiceState().get().isInstalled();

        LOGGER.trace("Action: User want to start program as service.");
        final ServiceHandlerCallTask task = createStartTask();
        // The state check runs on the same background thread right after runInBackground returns,
        // so the button reflects the outcome of the start attempt.
        UINodeService.get().runInBackground(() -> {
            task.runInBackground();
            requestServiceStateCheck();
        });
    }

    private @NotNull ServiceHandlerCallTask createStartTask()
    {
        // The facade call is deferred until the task runs it. Creating the task does not touch the
        // service.
        final ServiceHandlerCall serviceAction =
            () -> SoftwareManagerCore.getFacade().startService(program);

        return new ServiceHandlerCallTask(
            frame,
            serviceAction,
            "start program as service",
            UIText.DE("Dienst wird gestartet..."),
            UIText.DE("Der Dienst konnte nicht gestartet werden."));
    }

    private void stopAsService()
    {
        assert program.propServiceState().get().isInstalled();

        LOGGER.trace("Action: User want to stop program as service.");
        final ServiceHandlerCallTask task = createStopTask();
        // As with starting, the follow-up check runs after the task on the same background thread.
        // preUpdate depends on this check to observe STOPPED.
        UINodeService.get().runInBackground(() -> {
            task.runInBackground();
            requestServiceStateCheck();
        });
    }

    private @NotNull ServiceHandlerCallTask createStopTask()
    {
        final ServiceHandlerCall serviceAction =
            () -> SoftwareManagerCore.getFacade().stopService(program);

        return new ServiceHandlerCallTask(
            frame,
            serviceAction,
            "stop program as service",
            UIText.DE("Dienst wird gestoppt..."),
            UIText.DE("Der Dienst konnte nicht gestoppt werden."));
    }

    private void installAsService()
    {
        ThreadAssertion.assertUIThread();
        // Valid only while the service is not installed, which execute guarantees by its first
        // branch.
        assert !program.propServiceState().get().isInstalled();

        LOGGER.trace("Action: User want to install program as service.");
        final ServiceStartTypeDialog startupDialog = new ServiceStartTypeDialog(frame);
        startupDialog.show();
        // The result is read right after show. A null result means no start type was chosen, and
        // then only the state check is restarted, without any install.
        final ServiceStartType startType = startupDialog.getResult();
        if (startType != null) {
            final ServiceHandlerCall serviceAction =
                () -> SoftwareManagerCore.getFacade().installService(program, startType);

            final ServiceHandlerCallTask task = new ServiceHandlerCallTask(
                frame,
                serviceAction,
                "install program as service",
                UIText.DE("Dienst wird installiert..."),
                UIText.DE("Der Dienst konnte nicht installiert werden."));
            UINodeService.get().runInBackground(() -> {
                task.runInBackground();
                requestServiceStateCheck();
            });
        } else {
            requestServiceStateCheck();
        }
    }

    /**
     * Hands the requester a task that reloads the service status. The new status reaches the view
     * through serviceStateListener, not through this method.
     */
    private void requestServiceStateCheck()
    {
        programStateRequester.requestForTask(program, () -> {
            LOGGER.trace("Check service status");
            try {
                program.refreshServiceState();
                final ServiceStatus status = program.propServiceState().get();
                LOGGER.trace("program '" + program.getName().stringValue() + "' service state is " + status + ".");
            } catch (KickStarterException e) {
                LOGGER.warn("Check service state failed!", e);
                // When the refresh fails, the interrupt flag of the thread running this task is
                // set after logging.
                Thread.currentThread().interrupt();
            }
        });
    }

    private @NotNull BackgroundTaskCallable<IList<ProgramDescriptorLocation>> createVersionLoadCallable(
        final @NotNull ProgressWriteAccess executionContext,
        final @NotNull URL host
    )
    {
        // Only a SUCCEEDED load continues. handedOn records whether the descriptor stage has taken
        // over the final state check. For example, with no newer version or a declined dialog,
        // handedOn stays false and the finally block requests the check. After acceptance it is
        // true, and createDescriptorCallable's finally block does it instead.
        return (state, list) -> {
            var handedOn = false;
            try {
                if (state != BackgroundTask.State.SUCCEEDED) return;
                final var newestVersionOpt = selectNewerVersion(list);
                if (newestVersionOpt.isEmpty()) return;

                // handedOn is set before scheduling, so the finally block does not start polling
                // while the descriptor download is being set up.
                handedOn = true;
                UINodeService.get().runInUIThread(() -> {
                    final var progressFlag = new AtomicBoolean(true);
                    final var task = new DownloadProgramDescriptorTask(
                        frame,
                        progressFlag,
                        program.getProgramID(),
                        host,
                        newestVersionOpt.get().getVersion());
                    task.setBackgroundTaskCallable(createDescriptorCallable(executionContext, host));
                    UINodeService.get().runInBackground(task::runInBackground);
                    final var dialog = DialogFactory.newPleaseWaitDialog(frame, task);
                    dialog.display();
                });
            } catch (final Exception e) {
                reportUpdateError(executionContext, e);
            } finally {
                // the check ends here unless the newer version's descriptor is loaded next
                if (!handedOn) requestServiceStateCheck();
            }
        };
    }

    private @NotNull Optional<ProgramDescriptorLocation> selectNewerVersion(
        final @Nullable IList<ProgramDescriptorLocation> locationList
    ) throws InterruptedException, ExecutionException
    {
        final var installedVersion = program.getSwReleaseId();
        // A null list counts as empty. Versions not after the installed one are dropped, and the
        // rest are sorted newest first. Example: installed 1.2, list 1.1, 1.3, 1.5 gives 1.5, 1.3,
        // so 1.5 is offered.
        final ProgramDescriptorLocation newestVersion = Optional.ofNullable(locationList).orElse(IList.of())
            .filter(l -> SwReleaseId.of(l.getVersion()).isAfter(installedVersion))
            .sorted(Comparator.comparing(l -> SwReleaseId.of(l.getVersion()), Comparator.reverseOrder()))
            .firstOrNull();

        if (newestVersion == null) {
            // The info dialog is shown on the UI thread, but its result is not awaited, so the
            // caller returns empty right away.
            UINodeService.get().callInUIThread(
                () -> DialogFactory.newInfoDialog(
                    frame,
                    UIText.DE("Auf Aktualisierung prüfen"),
                    UIText.DE("Keine Aktualisierung verfügbar"),
                    UIText.DE("Die Anwendung ist auf dem aktuellen Stand.")).display());
            return Optional.empty();
        }

        // The question runs on the UI thread. task.get then blocks the background caller until the
        // user answers, and its ExecutionException or InterruptedException reaches the caller's
        // catch, which reports an update error.
        final var task = UINodeService.get().<Boolean>callInUIThread(
            () -> {
                final var versionString = newestVersion.getVersion();
                final var result = DialogFactory.newYesNoDialog(
                    frame,
                    UIText.DE("Auf Aktualisierung prüfen"),
                    UIText.DE("Aktualisierung verfügbar"),
                    UIText.textDE("Die neue Version '%1' steht zur Verfügung. Soll die Anwendung auf diese Version aktualisiert werden?")
                        .param("%1", Text.safeValueOf(versionString)).build()).display();
                return result == Answer.YES;
            });

        // Any answer other than YES yields empty, which ends the update and lets the caller
        // request a state check.
        return task.get()
            ? Optional.of(newestVersion)
            : Optional.empty();
    }

    /**
     * Creates a callable, which is called after the update descriptor has been downloaded.<br>
     * The callable initializes a ProgramUpdateUICoordinator. It starts the actual update
     * process.
     *
     * @return callable, which is called after the descriptor was loaded.
     */
    private @NotNull BackgroundTaskCallable<NewProgramDescriptor> createDescriptorCallable(
        final @NotNull ProgressWriteAccess executionContext,
        final @NotNull URL host
    )
    {
        return (state, descriptor) -> {
            try {
                // A failed or cancelled descriptor download ends the update here, and the finally
                // block still resumes the state check.
                if (state != BackgroundTask.State.SUCCEEDED) return;

                assert descriptor != null;

                // Get or create progress sequence.
                ProgressSequence progressSequence = executionContext.getProgressSequence();
                // An existing progress sequence in the context is reused; otherwise an update
                // sequence is created and stored there, so the coordinator sees it.
                if (progressSequence == null) {
                    progressSequence = SoftwareManagerProgressSequences.createUpdateProgramProgressSequence();
                    executionContext.setProgressSequence(progressSequence);
                }
                // Binds the sequence's progress display to the update pane's task property.
                progressSequence.setViewTaskProperty(updatePane.getTaskProperty(), null);

                // This local variable shadows the field. this.updateHandler passes the
                // ServiceUpdateHandler as the pre- and post-update hooks that stop and restart the
                // service.
                final OfflineDirectUpdateHandler updateHandler = new OfflineDirectUpdateHandler(
                    this.updateHandler,
                    host,
                    descriptor);
                final ProgramUpdateUICoordinator updateCoordinator = new ProgramUpdateUICoordinator(
                    program,
                    view,
                    executionContext,
                    updateHandler);
                updateCoordinator.start();
                // Once start returns, the context's progress sequence and download listener are
                // cleared, so a later update starts with a fresh context.
                executionContext.setProgressSequence(null);
                executionContext.setDownloadStatusListener(null);
            } catch (final Exception e) {
                reportUpdateError(executionContext, e);
            } finally {
                // the update check ends: the button follows the service's state again
                requestServiceStateCheck();
            }
        };
    }

    private void reportUpdateError(final ProgressWriteAccess executionContext, final Exception e)
    {
        // Shows the error dialog with a German message asking the user to retry later or contact
        // support, then logs it.
        ExceptionDialogUtil.show(
            view.getUIFrame(),
            () -> e,
            UIText.DE("Fehler"),
            UIText.DE("Bei der Aktualisierung ist ein Fehler aufgetreten.\n" +
                "Bitte versuchen Sie es zu einem späteren Zeitpunkt noch einmal oder kontaktieren Sie den CalnoLio-Support."));
        LOGGER.error("Unknown error occurred during service update.", e);
        // After reporting, the program is marked as not running, and the progress state in the
        // context is cleared as on a successful run.
        program.setRunning(false);
        executionContext.setProgressSequence(null);
        executionContext.setDownloadStatusListener(null);
    }

    /**
     * Pre- and post-update hooks for the direct update: stop the service before files change and
     * restart it afterwards, if it was running.
     */
    private final class ServiceUpdateHandler implements ProgramDuringUpdateHandler
    {
        private boolean wasRunning;

        @Override
        public boolean preUpdate() throws KickStarterException
        {
            try {
                // Stop service if started before.
                final var serviceState = program.propServiceState().get().getServiceState();
                // A service that is still STARTING counts as running, so it is stopped now and
                // restarted after the update.
                wasRunning = serviceState == ServiceState.STARTING || serviceState == ServiceState.RUNNING;
                // stopAsService runs on the UI thread. get only waits until the stop task has been
                // scheduled, not until the service has actually stopped.
                if (wasRunning) UINodeService.get().callInUIThread(() -> {
                    stopAsService();
                    return null;
                }).get();

                // Wait for service to stop.
                while (program.propServiceState().get().getServiceState() != ServiceState.STOPPED) {
                    Thread.onSpinWait();
                }
                return true;
            } catch (final ExecutionException e) {
                // Failures of the UI-thread call are wrapped in KickStarterException. An interrupt
                // during the wait returns false instead of throwing.
                throw new KickStarterException(e);
            } catch (final InterruptedException e) {
                return false;
            }
        }

        @Override
        public void postUpdate()
        {
            // The software manager's own update check runs first. The service restart is then
            // queued on the UI thread, and only when preUpdate found it running.
            UpdateUtils.updateSoftwareManagerIfNeeded(view);
            if (wasRunning) UINodeService.get().runLater(ServiceProgramManager.this::startAsService);
        }
    }
}
