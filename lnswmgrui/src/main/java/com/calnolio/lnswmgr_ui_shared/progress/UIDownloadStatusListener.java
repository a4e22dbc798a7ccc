package com.calnolio.lnswmgr_ui_shared.progress;

import com.calnolio.lnswmgr_update.StatusListener;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the progress of a download within the current step of a progress sequence.
 */
public final class UIDownloadStatusListener implements StatusListener {

    /**
     * The pause after each received part when the download is slowed down.
     */
    private static final long DELAY_MILLIS = 50;

    private final boolean artificialDelay;

    private final ProgressSequence progressSequence;

    /**
     * The bytes expected; -1 if unknown.
     */
    private long total = -1;

    /**
     * The bytes received so far.
     */
    private long received;

    /**
     * Creates a listener.
     *
     * @param artificialDelay  slows the download down, so the progress can be watched
     * @param progressSequence shows the progress
     */
    public UIDownloadStatusListener(boolean artificialDelay, @NotNull ProgressSequence progressSequence) {
        this.artificialDelay = artificialDelay;
        this.progressSequence = progressSequence;
    }

    @Override
    public synchronized void started(long total) {
        this.total = total;
        received = 0;
        // Moves the bar to the start of the current step.
        progressSequence.setStepProgress(0);
    }

    @Override
    public void update(long delta) {
        synchronized (this) {
            received += delta;
            // With an unknown (-1) or zero total, the bar stays at the step start until
            // finished(). For example, 300 of 1200 bytes gives 0.25 of the step.
            if (total > 0) {
                progressSequence.setStepProgress((double) received / total);
            }
        }
        // The pause comes after the lock is released, so started() and update() calls from other
        // threads are not held up by it.
        if (artificialDelay) {
            try {
                Thread.sleep(DELAY_MILLIS);
            } catch (InterruptedException e) {
                // the download stops at its next check
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override
    public void finished() {
        // Fills the step even when the total was unknown.
        progressSequence.setStepProgress(1);
    }
}
