// Stand-in for the maker's library ln.base_data: free text; NIL is the empty text
package ln.base_data.text;

import ln.base_data.Data;
import ln.base_data.DataType;

/**
 * A free text of any length (line breaks allowed).
 */
public final class Text extends StringData<Text> {

    public static final Text NIL = new Text("");
    public static final DataType<Text> TYPE = DataType.of(Text.class, Text::valueOf);

    private Text(String value) {
        super(value);
    }

    public static Text valueOf(String value) {
        return value.isEmpty() ? NIL : new Text(value);
    }

    /** Null gives NIL. */
    public static Text safeValueOf(String value) {
        return value == null ? NIL : valueOf(value);
    }

    /** The text form of another data value; null gives NIL. */
    public static Text safeValueOf(Data<?> value) {
        return value == null ? NIL : valueOf(value.encode());
    }

    public boolean isEmpty() {
        return isNIL();
    }
}
