package com.calnolio.lnswmgr_ui._frame._librarytab._behaviour._application;

import com.calnolio.file.JdkFileBridge;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerUIExecutionContext;
import com.calnolio.lnswmgr_ui._frame._librarytab.ModifiableProgramView;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramManager;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.ProgramStateRequester;
import com.calnolio.lnswmgr_ui._frame._librarytab._behaviour.UpdatePane;
import com.calnolio.lnswmgr_ui_shared.progress.SoftwareManagerProgressSequences;
import com.calnolio.lnswmgr_ui_shared.util.ThreadAssertion;
import com.calnolio.singleinstance.SingleInstanceManager;

import java.io.IOException;

import ln.base_data.i18n.UIText;
import ln.ui_node.UINodeService;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.NotNull;

public final class UIApplicationProgramManager extends ProgramManager {

    private static final Logger logger = LogManager.getLogger(UIApplicationProgramManager.class);

    private static final long NO_PROCESS_ID = -1;
    private static final long START_CANCEL_DELAY_MS = 10000;

    public UIApplicationProgramManager(
            @NotNull ProgramAPI program,
            @NotNull ModifiableProgramView programView,
            @NotNull ProgramStateRequester programStateRequester,
            @NotNull UpdatePane updatePane
    ) {
        super(updatePane, program, programView, programStateRequester);
    }

    @Override
    public @NotNull UIText getInstallationType() {
        return UIText.DE("Als Anwendung installiert");
    }

    @Override
    public void init() {
        assert !program.isServiceInstallation();
        syncRunningState();
    }

    @Override
    public void activate() {
        ThreadAssertion.assertUIThread();
        if (!program.isRunning().isTrue()) {
            view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.ENABLE);
            requestStart(false);
        }
    }

    @Override
    public void deactivate() {
        ThreadAssertion.assertUIThread();
        programStateRequester.stopRequesting();
    }

    @Override
    public void execute() {
        ThreadAssertion.assertUIThread();
        programStateRequester.stopRequesting();
        updateAndStart();
    }

    @Override
    public void update() {
        throw new UnsupportedOperationException("Update only supported for service applications yet.");
    }

    void requestStart(boolean cancelIfNotRunning) {
        programStateRequester.requestForStart(program, this::startProgram);
        if (cancelIfNotRunning) {
            UINodeService.get().runInBackground(() -> {
                try {
                    Thread.sleep(START_CANCEL_DELAY_MS);
                } catch (InterruptedException e) {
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
        if (!UINodeService.get().isUIThread()) {
            UINodeService.get().runInUIThread(this::startProgram);
            return;
        }

        if (program.isRunning().isTrue()) {
            return;
        }
        logger.trace("start UIApplication '" + program.getName().stringValue() + "'");
        program.setRunning(true);
        view.changeUI(ModifiableProgramView.StartButtonState.START, ModifiableProgramView.StartButtonUsability.DISABLE);
        watchProcessExit();
    }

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

    private void updateAndStart() {
        ThreadAssertion.assertUIThread();

        var executionContext = SoftwareManagerUIExecutionContext.getInstance();
        var progressSequence = executionContext.getProgressSequence();

        if (progressSequence == null) {
            progressSequence = SoftwareManagerProgressSequences.createUpdateAndStartProgramProgressSequence();

            executionContext.setProgressSequence(progressSequence);
        }

        progressSequence.setViewTaskProperty(updatePane.getTaskProperty(), null);

        UINodeService.get().runInBackground(() -> {
            new ProgramStarter(SoftwareManagerUIExecutionContext.getInstance())
                    .runStart(true, this.view, this.program, this);
            SoftwareManagerUIExecutionContext.getInstance().setProgressSequence(null);
            SoftwareManagerUIExecutionContext.getInstance().setDownloadStatusListener(null);
        });
    }

    private void watchProcessExit() {
        if (UINodeService.get().isUIThread()) {
            UINodeService.get().runInBackground(this::watchProcessExit);
            return;
        }

        try {
            var pid = findRunningPid(program);
            if (pid != NO_PROCESS_ID) {
                logger.trace("add process exit handler for '" + program.getName().stringValue() + "'");
                ProcessHandle.of(pid).ifPresent(processHandle ->
                        processHandle.onExit().thenRun(this::stopProgram)
                );
            } else {
                stopProgram();
            }
        } catch (IOException | InterruptedException e) {
            logger.warn(e);
        }
    }

    private void syncRunningState() {
        if (UINodeService.get().isUIThread()) {
            UINodeService.get().runInBackground(this::syncRunningState);
            return;
        }

        if (!program.isRunning().isTrue()) {
            try {
                var pid = findRunningPid(program);
                if (pid != NO_PROCESS_ID) {
                    startProgram();
                }
            } catch (IOException | InterruptedException e) {
                logger.warn(e);
            }
        }
    }

    private long findRunningPid(@NotNull ProgramAPI program) throws IOException, InterruptedException {
        var pid = NO_PROCESS_ID;
        if (SingleInstanceManager.isSingleInstanceRunning(JdkFileBridge.toJdkPath(program.getInstallDir()))) {
            var singleInstance = SingleInstanceManager.initSingleInstance(
                    JdkFileBridge.toJdkPath(program.getInstallDir()),
                    e -> LogManager.getLogger().fatal(e)
            );
            var pidFileOfInstalledProgram =  (!singleInstance.isLocal() && singleInstance.isAlive());
            if (pidFileOfInstalledProgram) {
                pid = singleInstance.getPid();
            }
            singleInstance.destroy();
        }
        return pid;
    }
}
