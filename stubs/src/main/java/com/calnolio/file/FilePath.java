// Stand-in for the maker's library com.calnolio.file: absolute path of a file
package com.calnolio.file;

import java.nio.file.Path;

/**
 * The absolute, normalised path of a file (which need not exist).
 */
public final class FilePath {

    private final Path path;

    FilePath(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    /** Relative paths are resolved against the working directory. */
    public static FilePath of(String path) {
        return new FilePath(Path.of(path));
    }

    /** The directory that holds the file. */
    public DirectoryPath parent() {
        return new DirectoryPath(path.getParent());
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FilePath && ((FilePath) other).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    /** The path in the form of the operating system. */
    @Override
    public String toString() {
        return path.toString();
    }
}
