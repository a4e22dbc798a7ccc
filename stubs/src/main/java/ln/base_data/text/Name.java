// Stand-in for the maker's library ln.base_data: a name (e.g. of a program); NIL for blank
package ln.base_data.text;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * A single-line name of at most {@value #MAX_LENGTH} characters. Surrounding blanks are removed; a blank
 * name is NIL.
 */
public final class Name extends StringData<Name> {

    static final int MAX_LENGTH = 255;

    public static final Name NIL = new Name("");
    public static final DataType<Name> TYPE = DataType.of(Name.class, Name::valueOf);

    private Name(String value) {
        super(value);
    }

    /** Throws an IllegalArgumentException for names with control characters or too long ones. */
    public static Name valueOf(String value) {
        String name = value.strip();
        if (name.isEmpty()) {
            return NIL;
        }
        if (name.length() > MAX_LENGTH || hasControlChars(name)) {
            throw new IllegalArgumentException("Invalid name: " + value);
        }
        return new Name(name);
    }

    /** Converts another data value (e.g. a Name or Text) to a name. */
    public static Name valueOf(Data<?> value) {
        return TYPE.convert(value);
    }

    /** Like {@link #valueOf(String)}, but gives NIL instead of an exception. */
    public static Name safeValueOf(String value) {
        try {
            return value == null ? NIL : valueOf(value);
        } catch (IllegalArgumentException e) {
            return NIL;
        }
    }
}
