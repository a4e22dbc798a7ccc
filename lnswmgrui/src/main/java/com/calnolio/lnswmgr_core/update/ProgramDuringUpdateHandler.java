package com.calnolio.lnswmgr_core.update;

import com.calnolio.lnswmgr_core.KickStarterException;

/**
 * Hooks the UI runs around the update of a program.
 */
public interface ProgramDuringUpdateHandler {

    /** Prepares the update, e.g. stops the service; false (or an exception) means: do not update. */
    boolean preUpdate() throws KickStarterException;

    /** After a successful update, e.g. restarts the service. */
    void postUpdate();

    /** At the end of every update attempt that passed {@link #preUpdate()}, successful or not. */
    default void updateFinished() {
    }
}
