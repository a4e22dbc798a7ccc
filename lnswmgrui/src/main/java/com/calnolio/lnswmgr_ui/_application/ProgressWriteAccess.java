/*
 * Extends the read-side ProgressAccess with setters for the current progress sequence and the
 * download status listener; both setters accept null, and the sequence can be read back.
 */
package com.calnolio.lnswmgr_ui._application;

import com.calnolio.lnswmgr_ui_shared.progress.ProgressSequence;
import com.calnolio.lnswmgr_update.StatusListener;
import com.calnolio.lnswmgr_update.progress.ProgressAccess;

import org.jetbrains.annotations.Nullable;

public interface ProgressWriteAccess extends ProgressAccess {
    void setProgressSequence(@Nullable ProgressSequence progressSequence);

    void setDownloadStatusListener(@Nullable StatusListener statusListener);

    @Nullable ProgressSequence getProgressSequence();
}
