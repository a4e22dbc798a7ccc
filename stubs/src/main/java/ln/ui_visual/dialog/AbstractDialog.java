// Stand-in for the maker's UI toolkit ln.ui_visual: base class of the modal dialogs of the dialog factory
package ln.ui_visual.dialog;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

import ln.base_binding.object.ObjectProperty;
import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.master.UIDialog;
import ln.ui_style.stylesheet.StyleSheet;
import ln.ui_visual.control.Button;
import ln.ui_visual.pane.HorizontalPane;
import ln.ui_visual.pane.VerticalPane;

/**
 * A modal dialog: its content above a row of buttons. {@link #display()} shows it and returns its result
 * once it is closed.
 *
 * @param <R> the type of the result
 */
public abstract class AbstractDialog<R> {

    private final UIWindow owner;
    private final Data<?> title;
    private final VerticalPane root = new VerticalPane(Identifier.valueOf("DialogRoot"), false);
    private final VerticalPane content = new VerticalPane(Identifier.valueOf("DialogContent"), false);
    private final HorizontalPane buttons = new HorizontalPane(Identifier.valueOf("DialogButtons"));
    private UIDialog dialog;

    protected AbstractDialog(UIWindow owner, Data<?> title) {
        this.owner = owner;
        this.title = title;
        ((javafx.scene.layout.Region) root.getNode()).setPadding(new Insets(12));
        ((HBox) buttons.getNode()).setAlignment(Pos.CENTER_RIGHT);
        root.addAll(content, buttons);
        root.setVGrow(content, true);
    }

    /** Shows the dialog and returns its result when it is closed; call on the UI thread. */
    public abstract R display();

    /** The style sheet of the dialog's content. */
    public ObjectProperty<StyleSheet> propSubStyleSheet() {
        return root.propSubStyleSheet();
    }

    protected VerticalPane getContent() {
        return content;
    }

    /** Adds a button to the button row; its identifier becomes the JavaFX id. */
    protected Button addButton(Identifier id, Data<?> text, Runnable action) {
        Button button = new Button(id, text, event -> action.run());
        buttons.addAll(button);
        return button;
    }

    /** Whether the user may close the window without a button. */
    protected boolean isClosableByUser() {
        return true;
    }

    /** Shows the dialog modally until it is closed. */
    protected void showAndWait() {
        dialog = UIDialog.create(owner, title, UIDialog.Modality.APP_MODAL, root.createUINode());
        dialog.setAllowResize(false);
        dialog.setOnCloseFunction(this::isClosableByUser);
        dialog.displayAndWait();
    }

    protected void close() {
        if (dialog != null) {
            dialog.hide();
        }
    }
}
