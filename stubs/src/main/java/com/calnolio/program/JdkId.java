// Stand-in for the maker's library com.calnolio.program: a JDK named by vendor and version
package com.calnolio.program;

import java.util.Objects;

/**
 * The JDK a program runs on.
 */
public final class JdkId {

    public final String vendor;
    public final JdkVersionId version;

    private JdkId(String vendor, JdkVersionId version) {
        this.vendor = Objects.requireNonNull(vendor);
        this.version = Objects.requireNonNull(version);
    }

    public static JdkId of(String vendor, JdkVersionId version) {
        return new JdkId(vendor, version);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JdkId && ((JdkId) other).vendor.equals(vendor)
                && ((JdkId) other).version.equals(version);
    }

    @Override
    public int hashCode() {
        return Objects.hash(vendor, version);
    }

    /** E.g. "Oracle-17.0.9+9". */
    @Override
    public String toString() {
        return vendor + "-" + version;
    }
}
