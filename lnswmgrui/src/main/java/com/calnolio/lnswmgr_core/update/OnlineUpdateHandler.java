/*
 * Update handler that decides nothing itself: it answers UNKNOWN so the caller asks the program's
 * server, and its null target means the release that server currently offers, fetched from the
 * program's own host.
 */
package com.calnolio.lnswmgr_core.update;

import com.calnolio.lnswmgr_core.ProgramAPI;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;

import java.net.URL;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Updates an ONLINE program to the release its server currently offers, if that is newer.
 */
public final class OnlineUpdateHandler implements UpdateHandler {

    private final ProgramAPI program;

    public OnlineUpdateHandler(@NotNull ProgramAPI program) {
        this.program = program;
    }

    @Override
    public @NotNull NewVersionAvailable newVersionAvailable() {
        return NewVersionAvailable.UNKNOWN;
    }

    @Override
    public @NotNull URL getHost() {
        return program.getHost();
    }

    @Override
    public @Nullable NewProgramDescriptor getTarget() {
        return null;
    }

    @Override
    public boolean preUpdate() {
        // No preparation is needed, so the update always goes ahead; updateFinished keeps the
        // interface's empty default.
        return true;
    }

    @Override
    public void postUpdate() {
        // nothing to restore
    }
}
