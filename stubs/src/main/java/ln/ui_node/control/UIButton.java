// Stand-in for the maker's UI toolkit ln.ui_node: a push button
package ln.ui_node.control;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.control.Button;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_node.FxBridge;
import ln.ui_node.UINode;

/**
 * A JavaFX button showing a text and an optional graphic; pressing it runs its action.
 */
@SuppressWarnings("rawtypes")
public final class UIButton extends UINode {

    private final Button button;
    private final NotNullProperty<Data> text;

    /** Text, graphic and action may be null. */
    public UIButton(Identifier id, Data<?> initialText, Node graphic, Consumer<ActionEvent> action) {
        this(new Button(), id, initialText, graphic, action);
    }

    private UIButton(Button button, Identifier id, Data<?> initialText, Node graphic, Consumer<ActionEvent> action) {
        super(button, id);
        this.button = button;
        SimpleNotNullProperty<Data> textProperty = new SimpleNotNullProperty<>(initialText == null ? Text.NIL : initialText);
        text = textProperty;
        FxBridge.bindText(textProperty, button.textProperty());
        button.setGraphic(graphic);
        setAction(action);
    }

    public static UIButton create(UIText text, Consumer<ActionEvent> action) {
        return new UIButton(null, text, null, action);
    }

    public NotNullProperty<Data> propText() {
        return text;
    }

    /** The action run when the button is pressed; null for none. */
    public void setAction(Consumer<ActionEvent> action) {
        button.setOnAction(action == null ? null : action::accept);
    }
}
