// Stand-in for the maker's library ln.base_binding: shared implementation of the writable properties
package ln.base_binding;

import java.util.function.Consumer;

/**
 * A writable observable value that can follow another observable one way ({@link #bindTo}) or be kept
 * equal to another property both ways (synchronisation, offered by the subclasses).
 * Setting a value while bound is allowed; the next change of the source overwrites it.
 *
 * @param <T> the type of the value
 */
public abstract class AbstractProperty<T> extends AbstractObservable<T> {

    private volatile T value;
    private Runnable unbindAction;
    private Runnable unsynchronizeAction;

    protected AbstractProperty(T initialValue) {
        this.value = checkValue(initialValue);
    }

    /** Checks a new value before it is stored; the default accepts everything. */
    protected T checkValue(T newValue) {
        return newValue;
    }

    @Override
    public T getValueAsObject() {
        return value;
    }

    public T get() {
        return value;
    }

    public void set(T newValue) {
        T checked = checkValue(newValue);
        T oldValue;
        synchronized (this) {
            oldValue = value;
            value = checked;
        }
        fireChanged(oldValue, checked);
    }

    /**
     * Follows the given source one way: takes its value now and on every change, before the source's other
     * listeners are told, until {@link #unbind()}.
     */
    public void bindTo(ObservableValue<? extends T> source) {
        unbind();
        bind(source);
    }

    private <S extends T> void bind(ObservableValue<S> source) {
        ValueChangeListener<S> listener = (observable, oldValue, newValue) -> set(newValue);
        if (source instanceof AbstractObservable<S> observable) {
            observable.addBindingListener(listener);
        } else {
            source.addChangeListener(listener);
        }
        unbindAction = () -> source.removeChangeListener(listener);
        set(source.getValueAsObject());
    }

    public void unbind() {
        Runnable action = unbindAction;
        unbindAction = null;
        if (action != null) {
            action.run();
        }
    }

    /**
     * Keeps this property and the other one equal in both directions. This property takes the other's
     * value first.
     */
    protected void synchronize(ObservableValue<T> other, Consumer<? super T> otherSetter) {
        unsynchronize();
        ValueChangeListener<T> fromOther = (observable, oldValue, newValue) -> set(newValue);
        ValueChangeListener<T> toOther = (observable, oldValue, newValue) -> otherSetter.accept(newValue);
        set(other.getValueAsObject());
        other.addChangeListener(fromOther);
        addChangeListener(toOther);
        unsynchronizeAction = () -> {
            other.removeChangeListener(fromOther);
            removeChangeListener(toOther);
        };
    }

    public void unsynchronize() {
        Runnable action = unsynchronizeAction;
        unsynchronizeAction = null;
        if (action != null) {
            action.run();
        }
    }

    public void releaseIfBoundOrSynchronized() {
        unbind();
        unsynchronize();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + value + "]";
    }
}
