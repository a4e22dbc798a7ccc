// Stand-in for the maker's library ln.base_data: the type object of a data class (X.TYPE)
package ln.base_data;

import java.util.Objects;
import java.util.function.Function;

/**
 * Parses and converts values of one data type.
 *
 * @param <T> the value type
 */
public interface DataType<T> {

    /**
     * Parses user input or an encoded value. Blank text gives the type's NIL value (where it has one);
     * invalid text throws an IllegalArgumentException.
     */
    T decode(String text);

    /** Converts a value of any data type (or a plain object) to this type; null gives NIL. */
    T convert(Object value);

    /** Creates the type object of a data class from its decoder. */
    static <T extends Data<T>> DataType<T> of(Class<T> valueClass, Function<String, T> decoder) {
        return new DataType<>() {
            @Override
            public T decode(String text) {
                return decoder.apply(Objects.requireNonNull(text));
            }

            @Override
            public T convert(Object value) {
                if (valueClass.isInstance(value)) {
                    return valueClass.cast(value);
                }
                if (value == null) {
                    return decode("");
                }
                return decode(value instanceof Data ? ((Data<?>) value).encode() : String.valueOf(value));
            }

            @Override
            public String toString() {
                return valueClass.getSimpleName() + ".TYPE";
            }
        };
    }
}
