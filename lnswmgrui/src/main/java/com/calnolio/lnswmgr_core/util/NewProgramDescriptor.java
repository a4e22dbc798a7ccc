package com.calnolio.lnswmgr_core.util;

import com.calnolio.file.FilePath;
import com.calnolio.program.ProgramDescriptor;

import org.jetbrains.annotations.NotNull;

/**
 * A descriptor downloaded from a store, with the file it was saved to.
 */
public final class NewProgramDescriptor {

    /** The descriptor as the store sent it (JSON). */
    public final FilePath savedFile;
    /**
     * The parsed form of savedFile's content.
     */
    public final ProgramDescriptor programDescriptor;

    public NewProgramDescriptor(@NotNull FilePath savedFile, @NotNull ProgramDescriptor programDescriptor) {
        this.savedFile = savedFile;
        this.programDescriptor = programDescriptor;
    }
}
