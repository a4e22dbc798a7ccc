// Stand-in for the maker's library com.calnolio.base: the operating system families
package com.calnolio.base.misc;

import java.util.Locale;

/**
 * The family of the operating system the program runs on.
 */
public enum OperatingSystem {
    WINDOWS,
    LINUX,
    MAC_OS;

    /** The current OS, from the system property {@code os.name}; other Unix systems count as LINUX. */
    public static OperatingSystem get() {
        String name = System.getProperty("os.name", "").toLowerCase(Locale.ROOT);
        if (name.startsWith("windows")) {
            return WINDOWS;
        }
        if (name.startsWith("mac") || name.startsWith("darwin")) {
            return MAC_OS;
        }
        return LINUX;
    }
}
