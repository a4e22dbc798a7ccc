// Stand-in for the maker's library ln.base_binding: writable observable boolean
package ln.base_binding.bool;

import java.util.Objects;

import ln.base_binding.AbstractProperty;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.other.Bool;

/**
 * A writable, bindable observable {@link Bool} (never null).
 */
public final class W_ObservableBoolean extends AbstractProperty<Bool>
        implements NotNullProperty<Bool>, R_ObservableBoolean {

    private W_ObservableBoolean(Bool initialValue) {
        super(initialValue);
    }

    public static W_ObservableBoolean of(boolean initialValue) {
        return new W_ObservableBoolean(Bool.valueOf(initialValue));
    }

    public void set(boolean value) {
        set(Bool.valueOf(value));
    }

    @Override
    protected Bool checkValue(Bool newValue) {
        return Objects.requireNonNull(newValue, "value of an observable boolean");
    }
}
