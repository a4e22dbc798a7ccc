package com.calnolio.lnswmgr_update;

/**
 * An update of the Software Manager itself (a patch or a legacy setting of its JDK) failed.
 */
public final class UpdateException extends Exception {

    /**
     * The cause keeps the failure that stopped the update.
     */
    public UpdateException(String message, Throwable cause) {
        super(message, cause);
    }
}
