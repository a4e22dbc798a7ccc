// Stand-in for the maker's UI toolkit ln.ui_visual: a label whose value can be edited in place
package ln.ui_visual.control;

import javafx.geometry.Pos;
import javafx.scene.control.TextField;
import javafx.scene.input.KeyCode;
import javafx.scene.layout.StackPane;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.UINodeService;
import ln.ui_node.control.UIInputField;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_visual.Region;

/**
 * Shows its value as a label (the prompt text while it is NIL). Clicking the label opens a text field:
 * Enter commits a valid text, leaving the field commits a valid text and ends editing, Escape ends editing and
 * drops the text.
 *
 * @param <T> the value type
 */
public final class EditableLabel<T extends Data<?>> extends Region {

    private final UIInputField<T> field;
    private final javafx.scene.control.Label label = new javafx.scene.control.Label();

    public EditableLabel(Identifier id, DataType<T> dataType) {
        this(new StackPane(), id, new UIInputField<>(null, dataType));
    }

    private EditableLabel(StackPane pane, Identifier id, UIInputField<T> field) {
        super(pane, id);
        this.field = field;
        TextField text = field.getTextField();
        pane.getChildren().addAll(label, text);
        StackPane.setAlignment(label, Pos.CENTER_LEFT);
        label.setMaxWidth(Double.MAX_VALUE);
        field.propVisible().set(false);
        field.propValue().addChangeListener((observable, oldValue, newValue) -> showLabelText());
        field.propPromptText().addChangeListener((observable, oldValue, newValue) -> showLabelText());
        label.setOnMouseClicked(event -> setEditing(true));
        text.setOnAction(event -> setEditing(!field.commit()));
        text.setOnKeyPressed(event -> {
            if (event.getCode() == KeyCode.ESCAPE) {
                setEditing(false);
            }
        });
        text.focusedProperty().addListener((observable, wasFocused, focused) -> {
            if (!focused) {
                setEditing(false);
            }
        });
        showLabelText();
    }

    private void setEditing(boolean editing) {
        if (!editing) {
            field.revert();
        }
        field.propVisible().set(editing);
        label.setVisible(!editing);
        if (editing) {
            field.getTextField().requestFocus();
            field.getTextField().selectAll();
        }
    }

    private void showLabelText() {
        UINodeService.get().runInUIThread(() -> {
            T value = field.propValue().get();
            label.setText(value.isNIL() ? field.propPromptText().get().toDisplayString() : value.toDisplayString());
        });
    }

    public NotNullProperty<T> propValue() {
        return field.propValue();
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
}
