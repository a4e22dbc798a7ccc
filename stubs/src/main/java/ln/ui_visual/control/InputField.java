// Stand-in for the maker's UI toolkit ln.ui_visual: a text field that edits a value of a data type
package ln.ui_visual.control;

import java.util.function.Consumer;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.control.UIInputField;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_visual.Region;

/**
 * Edits a value through its data type; see {@link UIInputField} for parsing, committing and validation.
 *
 * @param <T> the value type
 */
public final class InputField<T extends Data<?>> extends Region {

    private final UIInputField<T> field;

    public InputField(Identifier id, DataType<T> dataType) {
        this(new UIInputField<>(id, dataType));
    }

    private InputField(UIInputField<T> field) {
        super(field);
        this.field = field;
    }

    public NotNullProperty<T> propValue() {
        return field.propValue();
    }

    public W_ObservableBoolean propIsCommittingEveryKeystroke() {
        return field.propIsCommittingEveryKeystroke();
    }

    public W_ObservableBoolean propIsNilValueValid() {
        return field.propIsNilValueValid();
    }

    public ObjectProperty<InputFieldPopoverBehavior> propPopoverBehavior() {
        return field.propPopoverBehavior();
    }

    public SimpleNotNullProperty<UIText> propPromptText() {
        return field.propPromptText();
    }

    /** Told whether the displayed text is valid, whenever the text changes or the field is shown. */
    public void setUsersDisplayedTextValidityToggleAction(Consumer<Boolean> action) {
        field.setUsersDisplayedTextValidityToggleAction(action);
    }
}
