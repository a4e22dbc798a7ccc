// Stand-in for the maker's library ln.base_data: binary content (e.g. an uploaded file)
package ln.base_data.other;

import java.util.Arrays;
import java.util.Base64;

import ln.base_data.Data;

/**
 * A byte content; NIL stands for "no content". Encoded as Base64.
 */
public final class Binary implements Data<Binary> {

    public static final Binary NIL = new Binary(new byte[0]);

    private final byte[] bytes;

    private Binary(byte[] bytes) {
        this.bytes = bytes;
    }

    /** Copies the bytes; an empty array gives NIL. */
    public static Binary valueOf(byte[] bytes) {
        return bytes.length == 0 ? NIL : new Binary(bytes.clone());
    }

    @Override
    public boolean isNIL() {
        return bytes.length == 0;
    }

    @Override
    public String encode() {
        return Base64.getEncoder().encodeToString(bytes);
    }

    @Override
    public String toDisplayString() {
        return bytes.length + " Bytes";
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Binary && Arrays.equals(((Binary) other).bytes, bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return toDisplayString();
    }
}
