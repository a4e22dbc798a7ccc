// Stand-in for the maker's library com.calnolio.file: absolute path of a directory
package com.calnolio.file;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

/**
 * The absolute, normalised path of a directory (which need not exist).
 */
public final class DirectoryPath {

    private final Path path;

    DirectoryPath(Path path) {
        this.path = path.toAbsolutePath().normalize();
    }

    /** Relative paths are resolved against the working directory. */
    public static DirectoryPath of(String path) {
        return new DirectoryPath(Path.of(path));
    }

    public DirectoryPath directoryPathOf(String child) {
        return new DirectoryPath(path.resolve(child));
    }

    public FilePath filePathOf(String fileName) {
        return new FilePath(path.resolve(fileName));
    }

    /** The parent directory, or null for a root directory. */
    public DirectoryPath parent() {
        Path parent = path.getParent();
        return parent == null ? null : new DirectoryPath(parent);
    }

    /** Creates the directory and its missing parents. */
    public void createIfNotExists() throws IOException {
        Files.createDirectories(path);
    }

    Path toPath() {
        return path;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DirectoryPath && ((DirectoryPath) other).path.equals(path);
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
