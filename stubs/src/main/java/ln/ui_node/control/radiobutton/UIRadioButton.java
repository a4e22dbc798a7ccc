// Stand-in for the maker's UI toolkit ln.ui_node: a radio button standing for one value
package ln.ui_node.control.radiobutton;

import java.util.Objects;

import javafx.scene.control.RadioButton;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_node.UINode;

/**
 * A radio button for one value. Its data is the value chosen in its group (radio buttons synchronised with
 * the same property form a group): the button is selected while the data equals its value, and choosing
 * the button sets the data to its value. A new button's data is its own value, until it joins a group.
 *
 * @param <T> the value type
 */
public final class UIRadioButton<T> extends UINode {

    private final ObjectProperty<T> data;
    private final W_ObservableBoolean selected = W_ObservableBoolean.of(true);

    public UIRadioButton(Identifier id, Data<?> label, T value) {
        // choosing the chosen button again keeps it chosen, as in a group
        this(new RadioButton(FxBridge.displayString(label)) {
            @Override
            public void fire() {
                if (!isSelected()) {
                    super.fire();
                }
            }
        }, id, value);
    }

    private UIRadioButton(RadioButton button, Identifier id, T value) {
        super(button, id);
        data = new SimpleObjectProperty<>(value);
        data.addChangeListener((observable, oldValue, newValue) -> selected.set(Objects.equals(newValue, value)));
        selected.addChangeListener((observable, oldValue, newValue) -> {
            if (newValue.isTrue()) {
                data.set(value);
            }
        });
        FxBridge.bindBoolean(selected, button.selectedProperty(), false);
    }

    public static <T> UIRadioButton<T> create(UIText label, T value) {
        return new UIRadioButton<>(null, label, value);
    }

    public ObjectProperty<T> propData() {
        return data;
    }

    public R_ObservableBoolean isUISelected() {
        return selected;
    }
}
