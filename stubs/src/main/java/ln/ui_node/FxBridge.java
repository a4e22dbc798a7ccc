// Stand-in for the maker's UI toolkit ln.ui_node: keeps toolkit properties and JavaFX properties equal
package ln.ui_node;

import java.util.function.Function;

import javafx.beans.property.Property;

import ln.base_binding.AbstractProperty;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.other.Bool;

/**
 * Mirrors toolkit properties into JavaFX properties. Changes of the toolkit property reach JavaFX on the UI
 * thread; JavaFX changes are written back where a reverse mapping is given. Both sides only notify real
 * changes, so the mirroring never loops.
 */
public final class FxBridge {

    private FxBridge() {
    }

    public static <T, F> void bind(AbstractProperty<T> property, Property<F> fxProperty,
                                   Function<? super T, ? extends F> toFx, Function<? super F, ? extends T> fromFx) {
        fxProperty.setValue(toFx.apply(property.get()));
        property.addChangeListener((observable, oldValue, newValue) -> UINodeService.get()
                .runInUIThread(() -> fxProperty.setValue(toFx.apply(property.get()))));
        if (fromFx != null) {
            fxProperty.addListener((observable, oldValue, newValue) -> property.set(fromFx.apply(newValue)));
        }
    }

    /** Mirrors a boolean both ways, negated if asked (e.g. enabled against JavaFX's disable). */
    public static void bindBoolean(W_ObservableBoolean property, Property<Boolean> fxProperty, boolean negated) {
        bind(property, fxProperty, value -> value.isTrue() != negated, value -> Bool.valueOf(value != negated));
    }

    /** Shows the display string of the value in the JavaFX text property. */
    @SuppressWarnings("rawtypes")
    public static void bindText(AbstractProperty<? extends Data> property, Property<String> fxProperty) {
        bind(property, fxProperty, FxBridge::displayString, null);
    }

    /** The text shown for a value: its display string, "" for null. */
    public static String displayString(Data<?> value) {
        return value == null ? "" : value.toDisplayString();
    }
}
