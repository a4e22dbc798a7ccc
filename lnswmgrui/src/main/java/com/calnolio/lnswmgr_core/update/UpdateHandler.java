package com.calnolio.lnswmgr_core.update;

import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Says whether and to which release a program is updated, and runs the hooks around the update.
 */
public interface UpdateHandler extends ProgramDuringUpdateHandler {

    /** Whether a newer release is known to exist. */
    enum NewVersionAvailable {
        /**
         * A newer release exists and is to be installed.
         */
        YES,
        /**
         * No newer release exists; nothing to update.
         */
        NO,
        /** Not known yet: ask the program's server ({@code Program.isNewVersionAvailable}). */
        UNKNOWN
    }

    /**
     * Decides whether the caller must ask the server before updating.
     */
    @NotNull NewVersionAvailable newVersionAvailable();

    /** The server the release files come from; relative download locations are paths on it. */
    @NotNull URL getHost();

    /** The descriptor of the release to update to; null for the release the server currently offers. */
    @Nullable NewProgramDescriptor getTarget();
}
