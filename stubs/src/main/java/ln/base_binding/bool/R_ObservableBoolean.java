// Stand-in for the maker's library ln.base_binding: read-only observable boolean
package ln.base_binding.bool;

import ln.base_binding.ObservableValue;
import ln.base_data.other.Bool;

/**
 * A read-only observable {@link Bool}, with live logical combinations.
 */
public interface R_ObservableBoolean extends ObservableValue<Bool> {

    default boolean isTrue() {
        return Bool.TRUE.equals(getValueAsObject());
    }

    default boolean isFalse() {
        return !isTrue();
    }

    /** A live AND of this and the other boolean. */
    default BooleanBinding and(ObservableValue<Bool> other) {
        return new AbstractBooleanBinding(this, other) {
            @Override
            protected boolean compute() {
                return getArgAsBoolean(0) && getArgAsBoolean(1);
            }
        };
    }

    /** A live negation of this boolean. */
    default R_ObservableBoolean not() {
        return new AbstractBooleanBinding(this) {
            @Override
            protected boolean compute() {
                return !getArgAsBoolean(0);
            }
        };
    }
}
