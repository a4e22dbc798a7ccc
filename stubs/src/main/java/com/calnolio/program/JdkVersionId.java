// Stand-in for the maker's library com.calnolio.program: version of a JDK, like Runtime.Version
package com.calnolio.program;

/**
 * A JDK version in the form of {@link Runtime.Version}, e.g. "17.0.9+9".
 */
public final class JdkVersionId {

    private final Runtime.Version version;

    private JdkVersionId(Runtime.Version version) {
        this.version = version;
    }

    /** pre and opt may be null. Throws an IllegalArgumentException for an invalid version. */
    public static JdkVersionId of(int feature, int interim, int update, String pre, int build, String opt) {
        return of(feature + "." + interim + "." + update + (pre == null ? "" : "-" + pre) + "+" + build
                + (opt == null ? "" : "-" + opt));
    }

    /** Parses a version as {@link Runtime.Version#parse} does. */
    public static JdkVersionId of(String text) {
        return new JdkVersionId(Runtime.Version.parse(text));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof JdkVersionId && ((JdkVersionId) other).version.equals(version);
    }

    @Override
    public int hashCode() {
        return version.hashCode();
    }

    @Override
    public String toString() {
        return version.toString();
    }
}
