// Stand-in for the maker's library ln.base_data: common interface of all value types
package ln.base_data;

/**
 * An immutable value of one of the data types (Name, Text, Int32, ...). Most types have a NIL value
 * standing for "no value".
 *
 * @param <T> the value type itself
 */
public interface Data<T extends Data<T>> {

    /** True for the type's NIL value. */
    boolean isNIL();

    /** The language-neutral string form; where the type has a {@code TYPE}, its decode turns it back into the value. */
    String encode();

    /** The text shown to the user, in the current UI language. */
    default String toDisplayString() {
        return encode();
    }
}
