package com.calnolio.lnswmgr_core.service;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.lnswmgr_update.ServiceUpdateException;

import org.jetbrains.annotations.NotNull;

/**
 * Installs, starts, stops and removes a program's service through the operating system's service control
 * command {@code sc}; the setting {@code lnswmgr.sc} names another command. A service is named after the
 * program's install folder ({@code CalnoLioService_<folder>}) and runs the program's start command line.
 */
public interface ServiceHandler {

    /**
     * @param elevated whether the handler may ask for administrator rights; {@code sc} runs with the rights
     *                 of the Software Manager
     */
    static @NotNull ServiceHandler create(boolean elevated) {
        return new ScServiceHandler();
    }

    /** Registers the program's current start command line for the service's next start, whoever starts it. */
    static void configureService(@NotNull ProgramAPI program) throws ServiceUpdateException {
        // Rewrites binPath only, so whoever starts the service next, this manager or the operating
        // system, runs the current command line.
        ScServiceHandler.configure(program);
    }

    /** True if the service control command can be run here. */
    static boolean isServiceHandlerAvailable() {
        // Fixed when ScServiceHandler is first loaded; a later change to lnswmgr.sc is not seen.
        return ScServiceHandler.AVAILABLE;
    }

    /** Creates the service, stopped. */
    void installService(@NotNull ProgramAPI program, @NotNull ServiceStartType startType)
            throws KickStarterException, ServiceUpdateException;

    /** Creates the service and starts it. */
    void installServiceAndStart(@NotNull ProgramAPI program, @NotNull ServiceStartType startType)
            throws KickStarterException, ServiceUpdateException;

    /** Removes the service; a running service is ended. */
    void uninstallService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException;

    /** Starts the service with the program's current start command line. */
    void startService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException;

    /**
     * Stopping a service that is not running fails with 1062, reported as an ILLEGAL_ACTION
     * ServiceUpdateException.
     */
    void stopService(@NotNull ProgramAPI program) throws KickStarterException, ServiceUpdateException;

    /** Queries the service; a missing service is reported as not installed. */
    @NotNull ServiceStatus getServiceStatus(@NotNull ProgramAPI program) throws KickStarterException;
}
