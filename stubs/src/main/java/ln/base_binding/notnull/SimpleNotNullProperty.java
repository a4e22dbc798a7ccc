// Stand-in for the maker's library ln.base_binding: the standard never-null property
package ln.base_binding.notnull;

import java.util.Objects;

import ln.base_binding.AbstractProperty;

/**
 * A property whose value is never null.
 *
 * @param <T> the type of the value
 */
public class SimpleNotNullProperty<T> extends AbstractProperty<T> implements NotNullProperty<T> {

    public SimpleNotNullProperty(T initialValue) {
        super(initialValue);
    }

    @Override
    protected T checkValue(T newValue) {
        return Objects.requireNonNull(newValue, "value of a not-null property");
    }
}
