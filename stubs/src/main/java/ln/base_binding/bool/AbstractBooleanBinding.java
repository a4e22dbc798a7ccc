// Stand-in for the maker's library ln.base_binding: base class of computed booleans
package ln.base_binding.bool;

import ln.base_binding.AbstractBinding;
import ln.base_binding.ObservableValue;
import ln.base_data.other.Bool;

/**
 * A boolean computed by {@link #compute()} from its dependencies; recomputed whenever one changes.
 */
public abstract class AbstractBooleanBinding extends AbstractBinding<Bool> implements BooleanBinding {

    protected AbstractBooleanBinding(ObservableValue<?>... dependencies) {
        super(dependencies);
    }

    protected abstract boolean compute();

    @Override
    protected final Bool computeValue() {
        return Bool.valueOf(compute());
    }

    /** The current value of dependency {@code index} as a boolean (a {@link Bool} or Boolean; else false). */
    protected boolean getArgAsBoolean(int index) {
        Object arg = getArg(index);
        return arg instanceof Bool ? ((Bool) arg).isTrue() : Boolean.TRUE.equals(arg);
    }

    /** The current value of dependency {@code index}. */
    @SuppressWarnings("unchecked")
    protected <T> T getArgAsObject(int index) {
        return (T) getArg(index);
    }
}
