package com.calnolio.lnswmgr_update;

/**
 * The state of a program's service as the service control manager reports it.
 */
public enum ServiceState {
    /** Not known, e.g. the service is not installed or could not be queried. */
    UNKNOWN,
    STOPPED,
    STARTING,
    RUNNING,
    STOPPING
}
