// Stand-in for the maker's UI toolkit ln.ui_node: a text field that edits a value of a data type
package ln.ui_node.control;

import java.util.function.Consumer;

import javafx.css.PseudoClass;
import javafx.geometry.Bounds;
import javafx.scene.control.Label;
import javafx.scene.control.TextField;
import javafx.stage.Popup;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_node.UINode;
import ln.ui_node.UINodeService;
import ln.ui_node.window.popover.InputFieldPopoverBehavior;
import ln.ui_node.window.popover.PopoverMessage;

/**
 * Edits a value through its data type. The text is valid if the type decodes it (blank text gives NIL,
 * which is valid unless NIL is forbidden). When committing every keystroke, the value follows the text and
 * is NIL while the text is invalid; otherwise Enter or leaving the field commits a valid text. While the
 * text is invalid, the field has the pseudo class {@code invalid}, and while it also has the focus, it shows
 * its popover message.
 *
 * @param <T> the value type
 */
public class UIInputField<T extends Data<?>> extends UINode {

    private static final PseudoClass INVALID = PseudoClass.getPseudoClass("invalid");

    private final TextField field;
    private final DataType<T> dataType;
    private final NotNullProperty<T> value;
    private final W_ObservableBoolean committingEveryKeystroke = W_ObservableBoolean.of(false);
    private final W_ObservableBoolean nilValueValid = W_ObservableBoolean.of(true);
    private final ObjectProperty<InputFieldPopoverBehavior> popoverBehavior = new SimpleObjectProperty<>(null);
    private final SimpleNotNullProperty<UIText> promptText = new SimpleNotNullProperty<>(UIText.NIL);
    private final Popup popover = new Popup();
    private final Label popoverLabel = new Label();
    private Consumer<Boolean> validityAction = valid -> { };
    private boolean committing;

    public UIInputField(Identifier id, DataType<T> dataType) {
        this(new TextField(), id, dataType);
    }

    private UIInputField(TextField field, Identifier id, DataType<T> dataType) {
        super(field, id);
        this.field = field;
        this.dataType = dataType;
        this.value = new SimpleNotNullProperty<>(dataType.decode(""));
        FxBridge.bindText(promptText, field.promptTextProperty());
        popoverLabel.setId("PopoverMessage");
        popoverLabel.setStyle("-fx-background-color: #fdecea; -fx-border-color: #c62828; -fx-padding: 4 8;");
        popover.getContent().add(popoverLabel);
        value.addChangeListener((observable, oldValue, newValue) -> UINodeService.get().runInUIThread(this::showValue));
        field.textProperty().addListener((observable, oldText, newText) -> {
            if (!committing && committingEveryKeystroke.isTrue()) {
                commitText(true);
            }
            updateValidity();
        });
        field.setOnAction(event -> commit());
        field.focusedProperty().addListener((observable, wasFocused, focused) -> {
            if (!focused && committingEveryKeystroke.isFalse()) {
                commit();
            }
            updateValidity();
        });
        field.sceneProperty().addListener((observable, oldScene, newScene) -> updateValidity());
    }

    public NotNullProperty<T> propValue() {
        return value;
    }

    public W_ObservableBoolean propIsCommittingEveryKeystroke() {
        return committingEveryKeystroke;
    }

    public W_ObservableBoolean propIsNilValueValid() {
        return nilValueValid;
    }

    public ObjectProperty<InputFieldPopoverBehavior> propPopoverBehavior() {
        return popoverBehavior;
    }

    public SimpleNotNullProperty<UIText> propPromptText() {
        return promptText;
    }

    /** Told whether the displayed text is valid, whenever the text changes or the field is shown. */
    public void setUsersDisplayedTextValidityToggleAction(Consumer<Boolean> action) {
        this.validityAction = action;
    }

    /** Commits the text if it is valid; returns whether it was. */
    public boolean commit() {
        return commitText(false);
    }

    /** Shows the current value again, dropping an uncommitted text. */
    public void revert() {
        showValue();
    }

    /** The JavaFX text field. */
    public TextField getTextField() {
        return field;
    }

    private boolean commitText(boolean nilIfInvalid) {
        T parsed = parse(field.getText());
        T newValue = parsed != null || !nilIfInvalid ? parsed : nil();
        if (newValue != null) {
            committing = true;
            try {
                value.set(newValue);
            } finally {
                committing = false;
            }
        }
        return parsed != null;
    }

    /** The value of the text, or null if the text is invalid. */
    private T parse(String text) {
        try {
            T parsed = dataType.decode(text);
            return parsed.isNIL() && nilValueValid.isFalse() ? null : parsed;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private T nil() {
        try {
            return dataType.decode("");
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private void showValue() {
        if (!committing) {
            committing = true;
            try {
                field.setText(value.get().isNIL() ? "" : value.get().encode());
            } finally {
                committing = false;
            }
        }
    }

    private void updateValidity() {
        boolean valid = parse(field.getText()) != null;
        field.pseudoClassStateChanged(INVALID, !valid);
        validityAction.accept(valid);
        InputFieldPopoverBehavior behavior = popoverBehavior.get();
        PopoverMessage message = behavior == null ? null : behavior.getOnInvalid();
        if (!valid && message != null && field.isFocused() && field.getScene() != null
                && field.getScene().getWindow() != null && field.getScene().getWindow().isShowing()) {
            popoverLabel.setText(message.getText().toDisplayString());
            Bounds bounds = field.localToScreen(field.getBoundsInLocal());
            popover.show(field, bounds.getMaxX() + 4, bounds.getMinY());
        } else {
            popover.hide();
        }
    }
}
