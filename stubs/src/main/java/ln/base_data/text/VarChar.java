// Stand-in for the maker's library ln.base_data: short single-line string; NIL is empty
package ln.base_data.text;

import ln.base_data.DataType;

/**
 * A single-line string of at most {@value Name#MAX_LENGTH} characters, kept as given.
 */
public final class VarChar extends StringData<VarChar> {

    public static final VarChar NIL = new VarChar("");
    public static final DataType<VarChar> TYPE = DataType.of(VarChar.class, VarChar::valueOf);

    private VarChar(String value) {
        super(value);
    }

    /** Throws an IllegalArgumentException for too long strings or ones with control characters. */
    public static VarChar valueOf(String value) {
        if (value.isEmpty()) {
            return NIL;
        }
        if (value.length() > Name.MAX_LENGTH || hasControlChars(value)) {
            throw new IllegalArgumentException("Invalid VarChar: " + value);
        }
        return new VarChar(value);
    }

    /** Like {@link #valueOf(String)}, but gives NIL instead of an exception. */
    public static VarChar safeValueOf(String value) {
        try {
            return value == null ? NIL : valueOf(value);
        } catch (IllegalArgumentException e) {
            return NIL;
        }
    }
}
