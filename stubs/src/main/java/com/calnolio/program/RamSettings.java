// Stand-in for the maker's library com.calnolio.program: memory settings of a program
package com.calnolio.program;

/**
 * The memory settings a release asks for.
 */
public final class RamSettings {

    /** No particular settings: the JVM defaults apply. */
    public static final RamSettings DEFAULT = new RamSettings();

    private RamSettings() {
    }

    @Override
    public String toString() {
        return "RamSettings.DEFAULT";
    }
}
