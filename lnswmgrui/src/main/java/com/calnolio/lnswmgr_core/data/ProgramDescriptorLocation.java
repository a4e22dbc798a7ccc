package com.calnolio.lnswmgr_core.data;

import org.jetbrains.annotations.NotNull;

/**
 * One release in the version list a store offers for a program.
 */
public final class ProgramDescriptorLocation {

    private final String version;
    private final String name;
    private final String location;
    private final String lifecycle;
    private final boolean lts;

    /**
     * @param version   the release id, e.g. "1811.2.16+9"
     * @param name      the product name, e.g. "Example 12"
     * @param location  the path of the release's descriptor on the store
     * @param lifecycle "GA" (generally available) or "EOL" (end of life)
     * @param lts       long-term support
     */
    public ProgramDescriptorLocation(@NotNull String version, @NotNull String name, @NotNull String location,
                                     @NotNull String lifecycle, boolean lts) {
        this.version = version;
        this.name = name;
        this.location = location;
        this.lifecycle = lifecycle;
        this.lts = lts;
    }

    public @NotNull String getVersion() {
        return version;
    }

    public @NotNull String getName() {
        return name;
    }

    public boolean isLts() {
        return lts;
    }

    public boolean isEOL() {
        // Only the exact, case-sensitive "EOL" counts as end of life; "GA" or any other value does
        // not.
        return "EOL".equals(lifecycle);
    }

    @Override
    public String toString() {
        // For example "Example 12 (1811.2.16+9, GA, LTS) " followed by the location; ", LTS"
        // appears only when lts is true.
        return name + " (" + version + ", " + lifecycle + (lts ? ", LTS" : "") + ") " + location;
    }
}
