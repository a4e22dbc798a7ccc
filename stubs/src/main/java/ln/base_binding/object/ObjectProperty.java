// Stand-in for the maker's library ln.base_binding: nullable object property with derived views
package ln.base_binding.object;

import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_binding.ObservableValue;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.nullable.NullableProperty;

/**
 * A nullable property that can be bound, synchronised and viewed through live derived values.
 *
 * @param <T> the type of the value
 */
public interface ObjectProperty<T> extends NullableProperty<T> {

    T get();

    /** The current value as an Optional. */
    Optional<T> optionalView();

    /** A live boolean that tells whether the current value matches the predicate. */
    R_ObservableBoolean boxedBoolean(Predicate<? super T> predicate);

    /** A live value mapped from the current one; the function must never return null. */
    <R> ObservableNotNull<R> boxedNotNull(Function<? super T, ? extends R> mapping);

    void bindTo(ObservableValue<? extends T> source);

    void unbind();

    /** Keeps this property and the other equal both ways; this property first takes the other's value. */
    void synchronizeWith(NullableProperty<T> other);

    void unsynchronize();

    void releaseIfBoundOrSynchronized();
}
