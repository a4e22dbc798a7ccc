package com.calnolio.lnswmgr_ui._frame._coredelegate;

import org.jetbrains.annotations.NotNull;

public final class SoftwareManagerCore {
    private static SoftwareManagerCoreDelegate delegate = null;

    public static void setSoftwareManagerCoreDelegate(@NotNull final SoftwareManagerCoreDelegate delegate) {
        SoftwareManagerCore.delegate = delegate;
    }

    @NotNull
    public static SoftwareManagerCoreDelegate getFacade() {
        if (delegate == null) {
            throw new IllegalStateException("Delegate instance is null!");
        } else {
            return delegate;
        }
    }

    private SoftwareManagerCore() {
        throw new UnsupportedOperationException("snh");
    }
}
