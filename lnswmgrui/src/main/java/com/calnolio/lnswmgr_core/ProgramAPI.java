package com.calnolio.lnswmgr_core;

import com.calnolio.file.DirectoryPath;
import com.calnolio.lnswmgr_update.ServiceStatus;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;
import com.calnolio.program.SwReleaseInfo;

import java.io.IOException;
import java.net.URL;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * An installed program as the UI sees it.
 */
public interface ProgramAPI {

    /** The name the user gave the installation; unique regardless of case. */
    @NotNull Name getName();

    @NotNull String getProgramID();

    @NotNull ProgramType getProgramType();

    /** The name of the program in the store, e.g. "Example.Financial OLAP Server". */
    @NotNull String getProgramName();

    /**
     * The registry matches its entries by this directory, so it identifies an installation there.
     */
    @NotNull DirectoryPath getInstallDir();

    /** The server the program was installed from. */
    @NotNull URL getHost();

    /** Installed to run as a service (rather than as an application the user starts). */
    boolean isServiceInstallation();

    /** The release can run as a service. */
    boolean isServiceCapable();

    /** Whether the application runs; set by the UI, which watches the program's single-instance lock. */
    @NotNull R_ObservableBoolean isRunning();

    /**
     * Changes the value that isRunning() reports to its observers.
     */
    void setRunning(boolean running);

    /** The last known status of the program's service. */
    @NotNull NotNullProperty<ServiceStatus> propServiceState();

    /** Queries the service and updates {@link #propServiceState()}. */
    void refreshServiceState() throws KickStarterException;

    /** Re-reads the installed release; true if it changed. */
    boolean refreshProgramDescriptor() throws IOException;

    /** True if the program's data folder exists. */
    boolean existsDataFolder();

    /**
     * Comes from the installed release's descriptor.
     */
    @NotNull SwReleaseInfo getSwReleaseInfo();

    /**
     * The release as installed, which refreshProgramDescriptor() re-reads.
     */
    @NotNull SwReleaseId getSwReleaseId();
}
