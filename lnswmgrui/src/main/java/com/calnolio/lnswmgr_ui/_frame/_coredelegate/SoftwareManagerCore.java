/*
 * Holds one process-wide SoftwareManagerCoreDelegate in a static field.
 * setSoftwareManagerCoreDelegate must run before getFacade, which throws IllegalStateException
 * while no delegate is stored.
 */
package com.calnolio.lnswmgr_ui._frame._coredelegate;

import org.jetbrains.annotations.NotNull;

public final class SoftwareManagerCore {
    private SoftwareManagerCore() {
        // Throwing also stops instantiation through reflection.
        throw new UnsupportedOperationException("snh");
    }

    public static void setSoftwareManagerCoreDelegate(final @NotNull SoftwareManagerCoreDelegate delegate_p) {
        // A later call replaces the earlier delegate.
        delegate = delegate_p;
    }

    public static @NotNull SoftwareManagerCoreDelegate getFacade() {
        if (delegate == null) {
            throw new IllegalStateException("Delegate instance is null!");
        }
        return delegate;
    }


    //region Fields
    private static SoftwareManagerCoreDelegate delegate = null;
    //endregion
}
