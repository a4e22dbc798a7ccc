/*
 * An immutable description of one program offered for installation: its id, display name and type,
 * each set once in the constructor.
 */
package com.calnolio.lnswmgr_core.data;

import com.calnolio.program.ProgramType;

import ln.base_data.text.Name;

import org.jetbrains.annotations.NotNull;

/**
 * A program a store offers.
 */
public final class InstallableProgram {

    private final String programId;
    private final Name programName;
    private final ProgramType programType;

    public InstallableProgram(@NotNull String programId, @NotNull Name programName, @NotNull ProgramType programType) {
        this.programId = programId;
        this.programName = programName;
        this.programType = programType;
    }

    public @NotNull String getProgramID() {
        return programId;
    }

    public @NotNull Name getProgramName() {
        return programName;
    }

    public @NotNull ProgramType getProgramType() {
        return programType;
    }

    @Override
    public String toString() {
        // Shows the display name with the id in brackets, e.g. "Accounting (acc)", so programs
        // with equal names can be told apart.
        return programName + " (" + programId + ")";
    }
}
