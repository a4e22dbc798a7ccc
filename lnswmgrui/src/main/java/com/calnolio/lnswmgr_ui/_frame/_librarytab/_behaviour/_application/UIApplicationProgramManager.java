/*
 * Manages a program installed as a plain application rather than a service: it tracks whether the
 * program runs, keeps the start button in step, and guards direct offline updates. A running
 * process is found through the single-instance lock in the install directory. findRunningPid reads
 * the pid of a live instance held elsewhere. startProgram marks the program running and
 * watchProcessExit hooks the process exit to stopProgram, which marks it stopped and re-registers
 * the start request. execute runs update-and-start through ProgramStarter, and update runs the
 * offline coordinator with UpdateLockHandler. UI changes hop to the UI thread; process lookups hop
 * to a background thread.
 */
package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._application;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.update.ProgramDuringUpdateHandler;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.OfflineDirectUpdateUICoordinator;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramManager;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramStateRequester;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdatePane;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdateUtils;
import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_ui_shared.progress.SoftwareManagerProgressSequences;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.program.ProgramType;
import com.calnolio.singleinstance.SingleInstance;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.io.IOException;
import java.nio.file.Path;

import ln.base_data.i18n.UIText;
import ln.ui_node.UINodeService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class UIApplicationProgramManager extends ProgramManager {

    private static final Logger logger = LogManager.getLogger(UIApplicationProgramManager.class);

    /**
     * PID that indicates that there is no process.
     */
    private static final long NO_PID = -1;
    /**
     * If we don't get a "start" event after the program execution after 10 seconds, we assume that it has failed
     */
    private static final long START_TIMEOUT_MILLIS = 10_000;

    /**
     * One handler serves every update() call; it holds the lock between preUpdate and
     * updateFinished.
     */
    private final ProgramDuringUpdateHandler updateHandler = new UpdateLockHandler();

    public UIApplicationProgramManager(@NotNull ProgramAPI program, @NotNull ModifiableProgramView modifiableProgramView, @NotNull ProgramStateRequester programStateRequester, @NotNull UpdatePane updatePane) {
        super(updatePane, program, modifiableProgramView, programStateRequester);
    }

    @Override
    @NotNull
    public UIText getInstallationType() {
        return UIText.DE("Als Anwendung installiert");
    }

    @Override
    public void init() {
        assert !program.isServiceInstallation();

        // Detects a copy of the program started before this manager existed.
        checkIfAlreadyRunning();
    }

    @Override
    public void activate() {
        ThreadAssertion.assertUIThread();
        // Only a stopped program gets an enabled button and a start request; this one has no
        // timeout.
        if (!program.isRunning().isTrue()) {
            view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.ENABLE);
            requestStart(false);
        }
    }

    @Override
    public void deactivate() {
        ThreadAssertion.assertUIThread();

        // should only be active when we see the start button
        programStateRequester.stopRequesting();
    }

    @Override
    public void execute() {
        ThreadAssertion.assertUIThread();
        // Polling stops here; if the start proceeds, launchStartTask registers a new request
        // through requestStart(true).
        programStateRequester.stopRequesting();

        runUpdateAndStart();
    }

    @Override
    public void update() {
        assert program.getProgramType() == ProgramType.OFFLINE_UPDATABLE_DIRECT;

        ThreadAssertion.assertUIThread();
        programStateRequester.stopRequesting();
        // After the update, requestStartIfStopped either resumes start polling or keeps the button
        // disabled for a running program.
        new OfflineDirectUpdateUICoordinator(program, view, updatePane, updateHandler, this::requestStartIfStopped).start();
    }

    /**
     * Registers startProgram as the callback for when the program is seen starting. With
     * withTimeout, a background thread waits START_TIMEOUT_MILLIS and re-enables the button if
     * running is still false. Example: a request at 0 s with no start callback by 10 s gives an
     * enabled START button.
     */
    void requestStart(boolean withTimeout) {
        programStateRequester.requestForStart(program, this::startProgram);
        if (withTimeout) {
            UINodeService.get().runInBackground(() -> {
                try {
                    Thread.sleep(START_TIMEOUT_MILLIS);
                } catch (InterruptedException e) {
                    // An interrupt only ends the wait early; the running check below still
                    // happens.
                    logger.warn(e);
                }
                if (!program.isRunning().isTrue()) {
                    view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.ENABLE);
                    logger.trace("Cancel start in UI (UIApplication '" + program.getName().stringValue() + "')");
                } else {
                    logger.trace("No cancel for start in UI (UIApplication '" + program.getName().stringValue() + "')");
                }
            });
        }
    }

    private void startProgram() {
        // Reschedules itself on the UI thread, since it changes the view and the running flag.
        if (!UINodeService.get().isUIThread()) {
            UINodeService.get().runInUIThread(this::startProgram);
            return;
        }
        // Guards duplicate calls, because both checkIfAlreadyRunning and the state requester can
        // call this method.
        if (program.isRunning().isTrue()) {
            return;
        }
        logger.trace("start UIApplication '" + program.getName().stringValue() + "'");
        program.setRunning(true);
        view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.DISABLE);
        watchProcessExit();
    }

    /**
     * Reached from the exit hook or from a failed pid lookup; it re-registers the start request so
     * the next start is detected again.
     */
    private void stopProgram() {
        if (!UINodeService.get().isUIThread()) {
            UINodeService.get().runInUIThread(this::stopProgram);
            return;
        }
        if (!program.isRunning().isTrue()) {
            return;
        }
        logger.trace("stop UIApplication '" + program.getName().stringValue() + "'");
        program.setRunning(false);
        view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.ENABLE);
        requestStart(false);
    }

    private void runUpdateAndStart() {
        ThreadAssertion.assertUIThread();

        final SoftwareManagerUIExecutionContext softwareManagerUIExecutionContext = SoftwareManagerUIExecutionContext.getInstance();
        ProgressSequence progressSequence = softwareManagerUIExecutionContext.getProgressSequence();
        // An existing progress sequence in the shared context is reused; a new update-and-start
        // sequence is created only when none is set.
        if (progressSequence == null) {
            progressSequence = SoftwareManagerProgressSequences.createUpdateAndStartProgramProgressSequence();
            softwareManagerUIExecutionContext.setProgressSequence(progressSequence);
        }

        progressSequence.setViewTaskProperty(updatePane.getTaskProperty(), null);

        UINodeService.get().runInBackground(() -> {
            // startIfUpdated is true here, so the program also starts after a successful update;
            // the context's progress state is cleared once runStart returns, whatever path it
            // took.
            new ProgramStarter(SoftwareManagerUIExecutionContext.getInstance())
                    .runStart(true, this.view, this.program, this);
            SoftwareManagerUIExecutionContext.getInstance().setProgressSequence(null);
            SoftwareManagerUIExecutionContext.getInstance().setDownloadStatusListener(null);
        });
    }

    private void watchProcessExit() {
        // Process lookup and waiting are moved off the UI thread.
        if (UINodeService.get().isUIThread()) {
            UINodeService.get().runInBackground(this::watchProcessExit);
            return;
        }
        try {
            final long pid = findRunningPid(program);
            if (pid != NO_PID) {
                logger.trace("add process exit handler for '" + program.getName().stringValue() + "'");
                // ProcessHandle.of is empty when no such process exists, so stopProgram runs at
                // once. Otherwise onExit completes when the process terminates, and stopProgram
                // then moves itself to the UI thread.
                ProcessHandle.of(pid).ifPresentOrElse(p -> {
                    p.onExit().thenRun(this::stopProgram);
                }, this::stopProgram); // exited after the lookup
            } else {
                // NO_PID means no live instance held by another process was found.
                stopProgram(); // Exited immediately.
            }
        } catch (IOException | InterruptedException e) {
            logger.warn(e);
        }
    }

    /**
     * Checks if an instance of the program is already running.
     * If there is a running instance that we can connect to we mark the program as running.
     */
    private void checkIfAlreadyRunning() {
        // Moved to a background thread because findRunningPid does file and lock I/O.
        if (UINodeService.get().isUIThread()) {
            UINodeService.get().runInBackground(this::checkIfAlreadyRunning);
            return;
        }
        if (program.isRunning().isTrue()) {
            return;
        }
        try {
            final long pid = findRunningPid(program);
            if (pid != NO_PID) {
                // startProgram moves itself to the UI thread, then sets the running flag and
                // attaches the exit watch.
                startProgram();
            }
        } catch (IOException | InterruptedException e) {
            logger.warn(e);
        }
    }

    /**
     * Only an instance that is alive and not local to this process yields its pid; every other
     * case returns NO_PID.
     */
    private long findRunningPid(@NotNull final ProgramAPI program) throws IOException, InterruptedException {
        final long pid;
        if (SingleInstanceManager.isSingleInstanceRunning(JdkFileBridge.toJdkPath(program.getInstallDir()))) {
            final SingleInstance instance = SingleInstanceManager.initSingleInstance(JdkFileBridge.toJdkPath(program.getInstallDir()),
                    e -> {
                        LogManager.getLogger().fatal(e);
                    });
            if (!instance.isLocal() && instance.isAlive()) {
                pid = instance.getPid();
            } else {
                pid = NO_PID;
            }
            // Releases the handle opened only for this lookup.
            instance.destroy();
        } else {
            pid = NO_PID;
        }
        return pid;
    }

    /**
     * Update-completion callback: a stopped program resumes start polling, while a running one
     * keeps its start button disabled.
     */
    private void requestStartIfStopped() {
        if (!program.isRunning().isTrue()) {
            requestStart(false);
        } else {
            view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.DISABLE);
        }
    }

    /**
     * Refuses an update while the program runs and holds the install directory's single-instance
     * lock for the update's duration.
     */
    private final class UpdateLockHandler implements ProgramDuringUpdateHandler {

        /**
         * Non-null only from a successful preUpdate until releaseLock.
         */
        private SingleInstance instanceLock;

        @Override
        public boolean preUpdate() throws KickStarterException {
            try {
                Path installDir = JdkFileBridge.toJdkPath(program.getInstallDir());
                // Running by the flag or by a live instance lock, so the update is refused.
                if (program.isRunning().isTrue()
                        || SingleInstanceManager.isSingleInstanceRunning(installDir)) {
                    throw buildUpdateBlockedException();
                } else {
                    instanceLock = SingleInstanceManager.initSingleInstance(installDir,
                            e -> {
                                logger.fatal("Failed to manage update lock", e);
                            });
                    // Local means this process now holds the lock; otherwise another process took
                    // it between the check and the init, and the update is refused.
                    if (instanceLock.isLocal()) {
                        return true;
                    } else {
                        releaseLock();
                        throw buildUpdateBlockedException();
                    }
                }
            } catch (IOException e) {
                // Any lock already opened is released before the I/O failure is rethrown wrapped.
                releaseLock();
                throw new KickStarterException(e);
            }
        }

        @Override
        public void postUpdate() {
            UpdateUtils.updateSoftwareManagerIfNeeded(view);
        }

        @Override
        public void updateFinished() {
            // The lock is released only here, after the whole update, not in postUpdate.
            releaseLock();
        }

        private void releaseLock() {
            if (instanceLock != null) {
                try {
                    instanceLock.destroy();
                } catch (IOException e) {
                    logger.warn("Failed to release application update lock.", e);
                } finally {
                    // Nulled even when destroy fails, so a repeated release does nothing.
                    instanceLock = null;
                }
            }
        }

        private KickStarterException buildUpdateBlockedException() {
            // The program name is substituted for the %1 placeholder.
            return new KickStarterException(UIText.textDE("Die Anwendung '%1' kann nicht aktualisiert werden, solange sie l\u00e4uft. Bitte schlie\u00dfen Sie die Anwendung und versuchen Sie es erneut.")
                    .param("%1", program.getName()).build());
        }
    }
}
