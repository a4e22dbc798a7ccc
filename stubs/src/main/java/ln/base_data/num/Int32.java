// Stand-in for the maker's library ln.base_data: 32-bit integer value
package ln.base_data.num;

import java.util.Objects;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * A 32-bit integer; NIL stands for "no number" (blank input).
 */
public final class Int32 implements Data<Int32>, Comparable<Int32> {

    public static final Int32 NIL = new Int32(null);
    public static final Int32 ONE = new Int32(1);
    public static final Int32 THREE = new Int32(3);
    public static final Int32 EIGHT = new Int32(8);
    public static final DataType<Int32> TYPE = DataType.of(Int32.class, Int32::decode);

    private final Integer value;

    private Int32(Integer value) {
        this.value = value;
    }

    public static Int32 valueOf(int value) {
        return new Int32(value);
    }

    private static Int32 decode(String text) {
        String trimmed = text.strip();
        return trimmed.isEmpty() ? NIL : valueOf(Integer.parseInt(trimmed));
    }

    /** The number; throws an IllegalStateException for NIL. */
    public int intValue() {
        if (value == null) {
            throw new IllegalStateException("Int32.NIL has no value");
        }
        return value;
    }

    @Override
    public boolean isNIL() {
        return value == null;
    }

    @Override
    public String encode() {
        return value == null ? "" : value.toString();
    }

    /** NIL sorts before every number. */
    @Override
    public int compareTo(Int32 other) {
        if (value == null || other.value == null) {
            return Boolean.compare(value != null, other.value != null);
        }
        return Integer.compare(value, other.value);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Int32 && Objects.equals(((Int32) other).value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return encode();
    }
}
