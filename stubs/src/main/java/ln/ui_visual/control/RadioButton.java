// Stand-in for the maker's UI toolkit ln.ui_visual: a radio button standing for one value
package ln.ui_visual.control;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.control.radiobutton.UIRadioButton;
import ln.ui_visual.Region;

/**
 * A radio button for one value; see {@link UIRadioButton} for how its data forms a group.
 *
 * @param <T> the value type
 */
public final class RadioButton<T> extends Region {

    private final UIRadioButton<T> button;

    public RadioButton(Identifier id, Data<?> label, T value) {
        this(new UIRadioButton<>(id, label, value));
    }

    private RadioButton(UIRadioButton<T> button) {
        super(button);
        this.button = button;
    }

    public ObjectProperty<T> propData() {
        return button.propData();
    }

    public R_ObservableBoolean isSelected() {
        return button.isUISelected();
    }
}
