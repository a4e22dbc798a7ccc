package com.calnolio.lnswmgr_update;

/**
 * Receives the progress of a download.
 */
public interface StatusListener {

    /** The download starts; {@code total} bytes are expected (-1 if unknown). */
    void started(long total);

    /** {@code delta} more bytes have arrived. */
    void update(long delta);

    /** The download is complete. */
    void finished();
}
