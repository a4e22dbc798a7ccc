// Stand-in for the maker's library com.calnolio.program: memory settings of a program
package com.calnolio.program;

/**
 * The memory settings a release asks for: its default heap sizes and whether the user may change them.
 */
public final class RamSettings {

    /** No particular settings: the JVM defaults apply and nothing can be customised. */
    public static final RamSettings DEFAULT = of(false, false, 0, 0);

    public final boolean minCustomizable;
    public final boolean maxCustomizable;
    /** Initial heap in MB; 0 for the JVM default. */
    public final int defaultMinMb;
    /** Maximum heap in MB; 0 for the JVM default. */
    public final int defaultMaxMb;

    private RamSettings(boolean minCustomizable, boolean maxCustomizable, int defaultMinMb, int defaultMaxMb) {
        this.minCustomizable = minCustomizable;
        this.maxCustomizable = maxCustomizable;
        this.defaultMinMb = defaultMinMb;
        this.defaultMaxMb = defaultMaxMb;
    }

    public static RamSettings of(boolean minCustomizable, boolean maxCustomizable, int defaultMinMb,
                                 int defaultMaxMb) {
        return new RamSettings(minCustomizable, maxCustomizable, defaultMinMb, defaultMaxMb);
    }

    @Override
    public String toString() {
        return "RamSettings[" + defaultMinMb + ".." + defaultMaxMb + " MB, customizable min " + minCustomizable
                + ", max " + maxCustomizable + "]";
    }
}
