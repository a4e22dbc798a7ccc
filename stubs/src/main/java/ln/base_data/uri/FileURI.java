// Stand-in for the maker's library ln.base_data: URI of a local file; NIL is the empty URI
package ln.base_data.uri;

import java.net.URI;
import java.nio.file.Path;

import ln.base_data.Data;

/**
 * A {@code file:} URI of a local file.
 */
public final class FileURI implements Data<FileURI> {

    public static final FileURI NIL = new FileURI(null);

    private final URI uri;

    private FileURI(URI uri) {
        this.uri = uri;
    }

    /** Parses a {@code file:} URI; blank gives NIL, anything else throws an IllegalArgumentException. */
    public static FileURI valueOf(String uri) {
        if (uri.isBlank()) {
            return NIL;
        }
        URI parsed = URI.create(uri.strip());
        if (!"file".equalsIgnoreCase(parsed.getScheme())) {
            throw new IllegalArgumentException("Not a file URI: " + uri);
        }
        return new FileURI(parsed);
    }

    /** The path part of the URI. */
    public FilePathPart getPath() {
        return new FilePathPart(uri == null ? "" : Path.of(uri).toString());
    }

    @Override
    public boolean isNIL() {
        return uri == null;
    }

    @Override
    public String encode() {
        return uri == null ? "" : uri.toString();
    }

    @Override
    public String toDisplayString() {
        return getPath().encode();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FileURI && encode().equals(((FileURI) other).encode());
    }

    @Override
    public int hashCode() {
        return encode().hashCode();
    }

    @Override
    public String toString() {
        return encode();
    }

    /** The path of a file URI. */
    public static final class FilePathPart {

        private final String path;

        private FilePathPart(String path) {
            this.path = path;
        }

        /** The path in the form of the operating system. */
        public String encode() {
            return path;
        }
    }
}
