// Stand-in for the maker's library ln.base_binding: the standard nullable object property
package ln.base_binding.object;

import java.util.Objects;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Predicate;

import ln.base_binding.AbstractBinding;
import ln.base_binding.AbstractProperty;
import ln.base_binding.bool.AbstractBooleanBinding;
import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.notnull.ObservableNotNull;
import ln.base_binding.nullable.NullableProperty;

/**
 * A property whose value may be null.
 *
 * @param <T> the type of the value
 */
public class SimpleObjectProperty<T> extends AbstractProperty<T> implements ObjectProperty<T> {

    public SimpleObjectProperty(T initialValue) {
        super(initialValue);
    }

    @Override
    public Optional<T> optionalView() {
        return Optional.ofNullable(get());
    }

    @Override
    public R_ObservableBoolean boxedBoolean(Predicate<? super T> predicate) {
        return new AbstractBooleanBinding(this) {
            @Override
            protected boolean compute() {
                return predicate.test(SimpleObjectProperty.this.get());
            }
        };
    }

    @Override
    public <R> ObservableNotNull<R> boxedNotNull(Function<? super T, ? extends R> mapping) {
        return new AbstractBinding<R>(this) {
            @Override
            protected R computeValue() {
                return Objects.requireNonNull(mapping.apply(SimpleObjectProperty.this.get()));
            }
        };
    }

    @Override
    public void synchronizeWith(NullableProperty<T> other) {
        synchronize(other, other::set);
    }
}
