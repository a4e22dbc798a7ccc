package com.calnolio.lnswmgr_update;

import org.jetbrains.annotations.NotNull;

/**
 * The service control manager refused or failed a request on a program's service.
 */
public final class ServiceUpdateException extends Exception {

    /** The kind of failure. */
    public enum Type {
        /** The request does not fit the service's state, e.g. starting a running service. */
        ILLEGAL_ACTION,
        /** The request failed. */
        FAILED
    }

    /**
     * Lets callers tell a request that does not fit the state from one that failed, without
     * parsing the message.
     */
    private final Type type;

    public ServiceUpdateException(@NotNull Type type, @NotNull String message) {
        super(message);
        this.type = type;
    }

    public @NotNull Type getType() {
        return type;
    }
}
