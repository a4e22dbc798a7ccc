// Stand-in for the maker's library ln.base_data: a data type narrowed by a constraint
package ln.base_data.other;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.constraints.DataConstraint;

/**
 * A base type whose values must also pass a {@link DataConstraint}. A value the constraint turns into
 * NIL is rejected with an IllegalArgumentException; NIL itself passes through the constraint.
 *
 * @param <T> the value type
 */
public final class UserDefinedDataType<T> implements DataType<T> {

    private final DataType<T> baseType;
    private final DataConstraint<T> constraint;

    private UserDefinedDataType(DataType<T> baseType, DataConstraint<T> constraint) {
        this.baseType = baseType;
        this.constraint = constraint;
    }

    public static <T> UserDefinedDataType<T> valueOf(DataType<T> baseType, DataConstraint<T> constraint) {
        return new UserDefinedDataType<>(baseType, constraint);
    }

    @Override
    public T decode(String text) {
        return check(baseType.decode(text));
    }

    @Override
    public T convert(Object value) {
        return check(baseType.convert(value));
    }

    private T check(T value) {
        T accepted = constraint.accept(value);
        if (isNil(accepted) && !isNil(value)) {
            throw new IllegalArgumentException(
                    "Value '" + value + "' violates " + constraint.getClass().getSimpleName());
        }
        return accepted;
    }

    private static boolean isNil(Object value) {
        return value instanceof Data && ((Data<?>) value).isNIL();
    }
}
