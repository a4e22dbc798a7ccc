// Stand-in for the maker's library ln.base_binding: writable property that is never null
package ln.base_binding.notnull;

import ln.base_binding.ObservableValue;

/**
 * A writable, bindable property whose value is never null.
 *
 * @param <T> the type of the value
 */
public interface NotNullProperty<T> extends ObservableNotNull<T> {

    /** Sets the value; null is rejected with a NullPointerException. */
    void set(T value);

    /** Follows the source one way until {@link #unbind()}. */
    void bindTo(ObservableValue<? extends T> source);

    void unbind();

    /** Ends a binding or synchronisation, whichever is active. */
    void releaseIfBoundOrSynchronized();
}
