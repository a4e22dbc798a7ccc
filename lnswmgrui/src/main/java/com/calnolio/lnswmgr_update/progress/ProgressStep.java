package com.calnolio.lnswmgr_update.progress;

/**
 * The steps of the long-running operations (install, start, update, uninstall) reported to the UI.
 */
public enum ProgressStep {
    /**
     * Each step reaches the UI through ProgressAccess.setProgressStep.
     */
    CHECK_JDK,
    DOWNLOAD_JDK,
    INSTALL_JDK_AND_SWM,
    DOWNLOAD_PROGRAM_FILES,
    INSTALL_PROGRAM_FILES,
    INSTALL_SERVICE,
    START_SERVICE,
    START_PROGRAM,
    UNINSTALL_PROGRAM,
    CHECK_PROGRAM_UPDATE,
    DOWNLOAD_PROGRAM_UPDATE,
    UPDATE_PROGRAM
}
