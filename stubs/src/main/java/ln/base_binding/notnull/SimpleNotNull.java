// Stand-in for the maker's library ln.base_binding: a constant observable that is never null
package ln.base_binding.notnull;

import java.util.Objects;

import ln.base_binding.AbstractObservable;

/**
 * An observable that always holds the same value, so its listeners are never called.
 *
 * @param <T> the type of the value
 */
public class SimpleNotNull<T> extends AbstractObservable<T> implements ObservableNotNull<T> {

    private final T value;

    public SimpleNotNull(T value) {
        this.value = Objects.requireNonNull(value);
    }

    @Override
    public T get() {
        return value;
    }

    @Override
    public T getValueAsObject() {
        return value;
    }
}
