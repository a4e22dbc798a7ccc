/*
 * Update handler for a release fixed in advance: the target descriptor and its host are given at
 * construction, so newVersionAvailable answers YES without asking a server. The three update hooks
 * are passed straight to the supplied ProgramDuringUpdateHandler, so stopping and restarting the
 * program stays with that handler.
 */
package com.calnolio.lnswmgr_core.update;

import com.calnolio.lnswmgr_core.KickStarterException;
import com.calnolio.lnswmgr_core.util.NewProgramDescriptor;

import java.net.URL;

import org.jetbrains.annotations.NotNull;

/**
 * Updates an OFFLINE_UPDATABLE_DIRECT program to the release the user chose.
 */
public final class OfflineDirectUpdateHandler implements UpdateHandler {

    private final ProgramDuringUpdateHandler during;
    private final URL host;
    private final NewProgramDescriptor target;

    public OfflineDirectUpdateHandler(@NotNull ProgramDuringUpdateHandler during, @NotNull URL host,
                                      @NotNull NewProgramDescriptor target) {
        this.during = during;
        this.host = host;
        this.target = target;
    }

    @Override
    public @NotNull NewVersionAvailable newVersionAvailable() {
        // The target release was already chosen, so no server check is needed.
        return NewVersionAvailable.YES;
    }

    @Override
    public @NotNull URL getHost() {
        return host;
    }

    @Override
    public @NotNull NewProgramDescriptor getTarget() {
        return target;
    }

    @Override
    public boolean preUpdate() throws KickStarterException {
        return during.preUpdate();
    }

    @Override
    public void postUpdate() {
        during.postUpdate();
    }

    @Override
    public void updateFinished() {
        during.updateFinished();
    }
}
