/*
 * Holds one unchanging snapshot of a program's service: its name, whether it is installed, the
 * state reported for it and its process id. All are set in the constructor and only read
 * afterwards, and toString joins them into one line.
 */
package com.calnolio.lnswmgr_update;

import org.jetbrains.annotations.NotNull;

/**
 * The status of a program's service at one moment (immutable).
 */
public final class ServiceStatus {

    private final String serviceName;
    private final boolean installed;
    private final ServiceState serviceState;
    private final long processId;

    /**
     * @param processId the process of the running service; -1 if there is none
     */
    public ServiceStatus(@NotNull String serviceName, boolean installed, @NotNull ServiceState serviceState,
                         long processId) {
        this.serviceName = serviceName;
        this.installed = installed;
        this.serviceState = serviceState;
        this.processId = processId;
    }

    public @NotNull String getServiceName() {
        return serviceName;
    }

    public boolean isInstalled() {
        return installed;
    }

    public @NotNull ServiceState getServiceState() {
        return serviceState;
    }

    public long getProcessID() {
        return processId;
    }

    @Override
    public String toString() {
        // A service that is not installed shows no state, and a negative pid (-1 for none) adds
        // nothing; e.g. an installed RUNNING service with pid 42 gives "name RUNNING pid 42", and
        // a service that is not installed with -1 gives "name (not installed)".
        return serviceName + (installed ? " " + serviceState : " (not installed)") + (processId < 0 ? "" : " pid " + processId);
    }
}
