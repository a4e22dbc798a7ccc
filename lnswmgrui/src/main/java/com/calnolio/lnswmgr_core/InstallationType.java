package com.calnolio.lnswmgr_core;

/**
 * How a program is installed: as an application the user starts, or as a service.
 */
public enum InstallationType {
    UIApplication,
    Service;

    /**
     * Program.start runs the service instead of a process of its own for Service.
     */
    public boolean isServiceInstallation() {
        return this == Service;
    }
}
