// Stand-in for the maker's library ln.base_binding: writable property whose value may be null
package ln.base_binding.nullable;

import ln.base_binding.ObservableValue;

/**
 * A writable observable value that may be null.
 *
 * @param <T> the type of the value
 */
public interface NullableProperty<T> extends ObservableValue<T> {

    void set(T value);
}
