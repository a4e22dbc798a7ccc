// Stand-in for the maker's library com.calnolio.program: the directory that holds one release
package com.calnolio.program;

/**
 * A release directory inside a program's install directory is named after its version
 * ({@link SwReleaseId#toString()}).
 */
public final class SwReleaseDirectory {

    private SwReleaseDirectory() {
    }

    /** True if the name is the name of a release directory. */
    public static boolean isValid(String directoryName) {
        try {
            SwReleaseId.of(directoryName);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
