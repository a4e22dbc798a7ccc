package com.calnolio.lnswmgr_update.progress;

import com.calnolio.lnswmgr_update.StatusListener;

import org.jetbrains.annotations.Nullable;

/**
 * Where an operation reports its progress: the current step and, while downloading, the bytes.
 */
public interface ProgressAccess {

    /**
     * Called each time the operation moves to another step.
     */
    void setProgressStep(ProgressStep step);

    /** The listener for downloads; null if the download progress is not shown. */
    @Nullable StatusListener getDownloadStatusListener();
}
