// Stand-in for the maker's library ln.base_binding: a value computed from other observables
package ln.base_binding;

import ln.base_binding.notnull.ObservableNotNull;

/**
 * A read-only value derived from dependencies. It is computed on first use and recomputed whenever a
 * dependency changes; listeners are told only about real changes.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractBinding<T> extends AbstractObservable<T> implements ObservableNotNull<T> {

    private final ObservableValue<?>[] dependencies;
    private boolean computed;
    private T value;

    protected AbstractBinding(ObservableValue<?>... dependencies) {
        this.dependencies = dependencies.clone();
        for (ObservableValue<?> dependency : this.dependencies) {
            listenTo(dependency);
        }
    }

    private <X> void listenTo(ObservableValue<X> dependency) {
        dependency.addChangeListener((observable, oldValue, newValue) -> dependencyChanged());
    }

    /** Computes the value from the dependencies. */
    protected abstract T computeValue();

    /** Returns the current value of dependency {@code index}. */
    protected Object getArg(int index) {
        return dependencies[index].getValueAsObject();
    }

    private void dependencyChanged() {
        T oldValue;
        T newValue;
        synchronized (this) {
            if (!computed) {
                return; // nobody has looked at the value yet, it stays lazy
            }
            oldValue = value;
            value = computeValue();
            newValue = value;
        }
        fireChanged(oldValue, newValue);
    }

    @Override
    public synchronized T getValueAsObject() {
        if (!computed) {
            value = computeValue();
            computed = true;
        }
        return value;
    }

    @Override
    public T get() {
        return getValueAsObject();
    }

    @Override
    public void addChangeListener(ValueChangeListener<T> listener) {
        getValueAsObject();
        super.addChangeListener(listener);
    }
}
