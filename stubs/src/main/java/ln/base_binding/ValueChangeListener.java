// Stand-in for the maker's library ln.base_binding: listener for value changes
package ln.base_binding;

/**
 * Called after the value of an {@link ObservableValue} changed.
 *
 * @param <T> the type of the value
 */
@FunctionalInterface
public interface ValueChangeListener<T> {

    void changed(ObservableValue<T> observable, T oldValue, T newValue);
}
