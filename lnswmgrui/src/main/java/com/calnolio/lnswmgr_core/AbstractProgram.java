package com.calnolio.lnswmgr_core;

import com.calnolio.program.InstallationId;
import com.calnolio.program.ProgramDescriptor;
import com.calnolio.program.ProgramExecutionMode;
import com.calnolio.program.ProgramType;
import com.calnolio.program.SwReleaseId;
import com.calnolio.program.SwReleaseInfo;

import java.net.URI;
import java.net.URISyntaxException;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A program described by the descriptor of its installed release.
 */
public abstract class AbstractProgram implements ProgramAPI {

    /** The descriptor of the installed release. */
    protected volatile ProgramDescriptor programDescriptor;

    /**
     * Subclasses replace the descriptor as a whole instead of changing it, and the field is
     * volatile, so other threads see either the old or the new descriptor.
     */
    protected AbstractProgram(@NotNull ProgramDescriptor programDescriptor) {
        this.programDescriptor = programDescriptor;
    }

    @Override
    public @NotNull String getProgramID() {
        return programDescriptor.programId;
    }

    @Override
    public @NotNull ProgramType getProgramType() {
        return programDescriptor.programType;
    }

    @Override
    public @NotNull String getProgramName() {
        return programDescriptor.programName;
    }

    @Override
    public boolean isServiceCapable() {
        // Every execution mode other than PROGRAM_ONLY counts as able to run as a service.
        return programDescriptor.programExecutionMode != ProgramExecutionMode.PROGRAM_ONLY;
    }

    @Override
    public @NotNull SwReleaseInfo getSwReleaseInfo() {
        return programDescriptor.swReleaseInfo;
    }

    @Override
    public @NotNull SwReleaseId getSwReleaseId() {
        // updateSwReleaseInfo builds the descriptor from info.swReleaseId, so this id and the one
        // in the release info stay the same.
        return programDescriptor.swReleaseInfo.swReleaseId;
    }

    /** Replaces the release information (and id) of the descriptor. */
    public void updateSwReleaseInfo(@NotNull SwReleaseInfo info) {
        // The field is read once, so every copied value comes from one descriptor even if another
        // thread replaces it meanwhile.
        ProgramDescriptor d = programDescriptor;
        programDescriptor = ProgramDescriptor.of(info.swReleaseId, info, d.programId, d.programName, d.programType,
                d.requiresAdminRights, d.downloadLocations, d.dictionaryBundle, d.languages, d.jvmOptions, d.jdkId,
                d.classPath, d.modulePath, d.mainModule, d.mainClass, d.installationParameters, d.ramSettings,
                d.singleInstance, d.dataTransferMethod, d.programExecutionMode);
    }

    /** True while the program is being updated. */
    public abstract boolean isUpdating();

    public abstract void setName(@NotNull Name name);

    /** The port the program serves on; -1 if it has none. */
    public abstract int port();

    /** The program's path on its server, the last part of its goto address. */
    public abstract @NotNull String createGotoUri();

    /** Identifies an installation of an OFFLINE or OFFLINE_UPDATABLE_DIRECT program; null for ONLINE ones. */
    public abstract @Nullable InstallationId getInstallationID();

    /** Where the server tells the current release of an ONLINE program. */
    public @NotNull URI getOnlineProgramRestRoute() throws URISyntaxException {
        return getHost().toURI().resolve("/rest/program/v1/" + createGotoUri());
    }
}
