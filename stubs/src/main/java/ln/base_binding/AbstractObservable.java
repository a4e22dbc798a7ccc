// Stand-in for the maker's library ln.base_binding: shared listener handling of all observables
package ln.base_binding;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the listeners of an observable and notifies them. Not bound to any thread: listeners run on the
 * thread that changed the value.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractObservable<T> implements ObservableValue<T> {

    private final List<ValueChangeListener<T>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public void addChangeListener(ValueChangeListener<T> listener) {
        listeners.add(Objects.requireNonNull(listener));
    }

    /** Adds a listener that is told before the others: a binding, so that they see the bound value current. */
    void addBindingListener(ValueChangeListener<T> listener) {
        listeners.add(0, Objects.requireNonNull(listener));
    }

    @Override
    public void removeChangeListener(ValueChangeListener<T> listener) {
        listeners.remove(listener);
    }

    /** Notifies the listeners, but only if the value really changed. */
    protected void fireChanged(T oldValue, T newValue) {
        if (!Objects.equals(oldValue, newValue)) {
            for (ValueChangeListener<T> listener : listeners) {
                listener.changed(this, oldValue, newValue);
            }
        }
    }
}
