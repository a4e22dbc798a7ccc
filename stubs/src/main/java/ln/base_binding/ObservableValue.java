// Stand-in for the maker's library ln.base_binding: a value that can be observed for changes
package ln.base_binding;

/**
 * A value that tells its listeners when it changes.
 *
 * @param <T> the type of the value
 */
public interface ObservableValue<T> {

    /** Returns the current value (may be null for nullable observables). */
    T getValueAsObject();

    /** Adds a listener that is called after every real change (old and new value differ). */
    void addChangeListener(ValueChangeListener<T> listener);

    void removeChangeListener(ValueChangeListener<T> listener);
}
