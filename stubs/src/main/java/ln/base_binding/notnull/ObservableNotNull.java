// Stand-in for the maker's library ln.base_binding: read-only observable that is never null
package ln.base_binding.notnull;

import ln.base_binding.ObservableValue;

/**
 * An observable value that is never null.
 *
 * @param <T> the type of the value
 */
public interface ObservableNotNull<T> extends ObservableValue<T> {

    T get();
}
