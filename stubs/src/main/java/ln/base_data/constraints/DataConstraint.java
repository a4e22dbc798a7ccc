// Stand-in for the maker's library ln.base_data: a restriction of the values of a data type
package ln.base_data.constraints;

import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.locale.DataFormatContext;
import ln.base_data.text.Text;

/**
 * Narrows a data type: {@link #accept} returns the value if it is allowed, otherwise the type's NIL.
 *
 * @param <T> the value type
 */
public interface DataConstraint<T> {

    UIText getDescription();

    /** Returns the value if it is allowed, otherwise NIL. */
    T accept(T value);

    String encode();

    /** A short notation of the constraint, e.g. for error messages. */
    Text getConstraintNotation(DataType<T> dataType, DataFormatContext dataFormatContext);
}
