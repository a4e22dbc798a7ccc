package com.calnolio.lnswmgr_ui_shared.progress;

import static com.calnolio.lnswmgr_update.progress.ProgressStep.CHECK_JDK;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.CHECK_PROGRAM_UPDATE;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.DOWNLOAD_JDK;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.DOWNLOAD_PROGRAM_FILES;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.DOWNLOAD_PROGRAM_UPDATE;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.INSTALL_JDK_AND_SWM;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.INSTALL_PROGRAM_FILES;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.INSTALL_SERVICE;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.START_PROGRAM;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.START_SERVICE;
import static com.calnolio.lnswmgr_update.progress.ProgressStep.UPDATE_PROGRAM;

import org.jetbrains.annotations.NotNull;

/**
 * The progress sequences of the Software Manager's operations, with the steps in the order the core reports
 * them.
 */
public final class SoftwareManagerProgressSequences {

    /**
     * Holds only factory methods.
     */
    private SoftwareManagerProgressSequences() {
    }

    /**
     * @return the steps of installing a program.
     */
    @NotNull
    public static ProgressSequence createInstallProgramProgressSequence() {
        // Five steps, so each takes a fifth of the bar. A step the core skips makes the bar jump
        // to the start of the next one. A step reported earlier than listed moves it back.
        return new ProgressSequence(CHECK_JDK, DOWNLOAD_JDK, INSTALL_JDK_AND_SWM, DOWNLOAD_PROGRAM_FILES,
                INSTALL_PROGRAM_FILES);
    }

    /**
     * @return the steps of installing a program and its service.
     */
    @NotNull
    public static ProgressSequence createInstallProgramAndInstallServiceProgressSequence() {
        // Six steps, so each takes a sixth of the bar.
        return new ProgressSequence(CHECK_JDK, DOWNLOAD_JDK, INSTALL_JDK_AND_SWM, DOWNLOAD_PROGRAM_FILES,
                INSTALL_PROGRAM_FILES, INSTALL_SERVICE);
    }

    /**
     * @return the steps of installing a program and its service and starting the service.
     */
    @NotNull
    public static ProgressSequence createInstallProgramAndInstallServiceAndStartServiceProgressSequence() {
        // Seven steps, so each takes a seventh of the bar.
        return new ProgressSequence(CHECK_JDK, DOWNLOAD_JDK, INSTALL_JDK_AND_SWM, DOWNLOAD_PROGRAM_FILES,
                INSTALL_PROGRAM_FILES, INSTALL_SERVICE, START_SERVICE);
    }

    /**
     * @return the steps of updating a program.
     */
    @NotNull
    public static ProgressSequence createUpdateProgramProgressSequence() {
        // The update check comes first. Six steps, so DOWNLOAD_PROGRAM_UPDATE spans 4/6 to 5/6 of
        // the bar.
        return new ProgressSequence(CHECK_PROGRAM_UPDATE, CHECK_JDK, DOWNLOAD_JDK, INSTALL_JDK_AND_SWM,
                DOWNLOAD_PROGRAM_UPDATE, UPDATE_PROGRAM);
    }

    /**
     * @return the steps of updating a program and starting it.
     */
    @NotNull
    public static ProgressSequence createUpdateAndStartProgramProgressSequence() {
        // Like the update sequence, with START_PROGRAM as a seventh step.
        return new ProgressSequence(CHECK_PROGRAM_UPDATE, CHECK_JDK, DOWNLOAD_JDK, INSTALL_JDK_AND_SWM,
                DOWNLOAD_PROGRAM_UPDATE, UPDATE_PROGRAM, START_PROGRAM);
    }
}
