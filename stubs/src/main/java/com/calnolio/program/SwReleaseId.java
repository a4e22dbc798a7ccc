// Stand-in for the maker's library com.calnolio.program: version of a release, e.g. "1811.2.16+9"
package com.calnolio.program;

import java.util.Comparator;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A release version {@code major.minor.patch[-pre][+build]}. Ordering: by major, minor, patch, then a
 * pre-release before the release itself (pre-releases among each other alphabetically), then by build
 * (none before any). {@link #toString()} gives the parsed text back.
 */
public final class SwReleaseId implements Comparable<SwReleaseId> {

    private static final Pattern FORMAT =
            Pattern.compile("(\\d{1,9})\\.(\\d{1,9})\\.(\\d{1,9})(?:-([0-9A-Za-z.]+))?(?:\\+(\\d{1,9}))?");
    private static final int NO_BUILD = -1;
    private static final Comparator<SwReleaseId> ORDER = Comparator
            .<SwReleaseId>comparingInt(id -> id.major).thenComparingInt(id -> id.minor)
            .thenComparingInt(id -> id.patch)
            .thenComparing(id -> id.pre, Comparator.nullsLast(Comparator.naturalOrder()))
            .thenComparingInt(id -> id.build);

    private final int major;
    private final int minor;
    private final int patch;
    private final String pre;
    private final int build;
    /** The product release this version belongs to ({@code major.minor}). */
    public final FeatureReleaseId featureReleaseId;

    private SwReleaseId(int major, int minor, int patch, String pre, int build) {
        this.major = major;
        this.minor = minor;
        this.patch = patch;
        this.pre = pre;
        this.build = build;
        this.featureReleaseId = new FeatureReleaseId(major, minor);
    }

    /** Throws an IllegalArgumentException for negative numbers or an invalid pre-release text. */
    public static SwReleaseId of(int major, int minor, int patch, String pre, int build) {
        if (major < 0 || minor < 0 || patch < 0 || build < 0 || (pre != null && !pre.matches("[0-9A-Za-z.]+"))) {
            throw new IllegalArgumentException("Invalid release id " + major + "." + minor + "." + patch);
        }
        return new SwReleaseId(major, minor, patch, pre, build);
    }

    /** Parses {@code major.minor.patch[-pre][+build]}; throws an IllegalArgumentException otherwise. */
    public static SwReleaseId of(String text) {
        Matcher matcher = FORMAT.matcher(text.strip());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("Invalid release id: " + text);
        }
        return new SwReleaseId(Integer.parseInt(matcher.group(1)), Integer.parseInt(matcher.group(2)),
                Integer.parseInt(matcher.group(3)), matcher.group(4),
                matcher.group(5) == null ? NO_BUILD : Integer.parseInt(matcher.group(5)));
    }

    /** True if this version is strictly newer than the other. */
    public boolean isAfter(SwReleaseId other) {
        return compareTo(other) > 0;
    }

    @Override
    public int compareTo(SwReleaseId other) {
        return ORDER.compare(this, other);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SwReleaseId && compareTo((SwReleaseId) other) == 0;
    }

    @Override
    public int hashCode() {
        return Objects.hash(major, minor, patch, pre, build);
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + patch + (pre == null ? "" : "-" + pre)
                + (build == NO_BUILD ? "" : "+" + build);
    }

    /** A product release: the major and minor number of its versions. */
    public record FeatureReleaseId(int major, int minor) {

        @Override
        public String toString() {
            return major + "." + minor;
        }
    }
}
