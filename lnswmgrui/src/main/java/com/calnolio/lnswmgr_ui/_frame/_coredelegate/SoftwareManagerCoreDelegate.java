/*
 * Joins the program operations of the application API and the service operations of ServiceHandler
 * into one type for the UI frame to call into the core. It adds queries for the running release,
 * server catalogues and program descriptors. It supplies throwing defaults for service restart and
 * status lookups, so implementations need not provide them.
 */
package com.calnolio.lnswmgr_ui._frame._coredelegate;

import com.calnolio.base.collection.list.IList;
import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.data.InstallableProgram;
import com.calnolio.lnswmgr_core.data.ProgramDescriptorLocation;
import com.calnolio.lnswmgr_core.service.ServiceHandler;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;
import com.calnolio.lnswmgr_ui._application.SoftwareManagerAPI;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.program.SwReleaseId;

import java.io.IOException;
import java.net.URL;

import org.jetbrains.annotations.NotNull;

public interface SoftwareManagerCoreDelegate extends SoftwareManagerAPI, ServiceHandler {
    /**
     * Restarting is not supported by default: this body throws UnsupportedOperationException, so
     * an implementation that keeps it must not be asked to restart a service.
     */
    @SuppressWarnings("unused")
    default void restartService(@NotNull ProgramAPI program) {
        throw new UnsupportedOperationException("snh: not important for ui");
    }
    @SuppressWarnings("unused")
    @NotNull
    default ServiceStatus getServiceStatus(@NotNull ProgramAPI program) {
        throw new UnsupportedOperationException("snh: not important for ui");
    }
    /**
     * Looks up status by service name rather than by program; like the program-based overload, it
     * throws UnsupportedOperationException unless overridden.
     */
    @SuppressWarnings("unused")
    @NotNull
    default ServiceStatus getServiceStatus(@NotNull String serviceName) {
        throw new UnsupportedOperationException("snh: not important for ui");
    }

    SwReleaseId getCurrentVersion();

    /**
     * Fetches one program's descriptor from the given server for the named download profile; both
     * KickStarterException and IOException reach the caller unchanged.
     */
    @NotNull
    NewProgramDescriptor downloadProgramDescriptor(@NotNull String programId,
                                                   @NotNull URL serverUrl,
                                                   @NotNull String downloadProfileName
    ) throws KickStarterException, IOException;

    /**
     * Lists the programs the server offers for installation; the result is declared non-null, so
     * callers need not null-check it.
     */
    @NotNull
    IList<InstallableProgram> readInstallablePrograms(@NotNull URL serverURL) throws KickStarterException;

    /**
     * Lists the descriptor locations the server holds for one program name.
     */
    @NotNull
    IList<ProgramDescriptorLocation> readInstallableProgramDescriptorLocations(@NotNull URL serverUrl,
                                                                               @NotNull String programName
    ) throws KickStarterException;
}
