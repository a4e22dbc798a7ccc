// Stand-in for the maker's UI toolkit ln.ui_visual: base class of dialogs that edit a configuration
package ln.ui_visual.dialog;

import java.util.function.BooleanSupplier;

import javafx.scene.Scene;

import ln.base_data.i18n.UIText;
import ln.ui_node.UINode;
import ln.ui_node.window.UIWindow;
import ln.ui_node.window.master.UIDialog;

/**
 * A modal dialog whose content the subclass builds in {@link #getContent()}; {@link #display()} shows it
 * until {@link #hide()}, the window growing when hidden parts of the content are shown. When the user closes the window, the close function decides whether it closes
 * ({@link #onClose()} until another one is set on {@link #getDialog()}).
 *
 * @param <T> the type of the configuration
 */
public abstract class AbstractConfigDialog<T> {

    private final UIWindow owner;
    private final UIDialog dialog;

    /** Must be called on the UI thread. */
    protected AbstractConfigDialog(UIWindow owner, UIText title) {
        this.owner = owner;
        this.dialog = UIDialog.create(owner, title, UIDialog.Modality.APP_MODAL, null);
        dialog.setOnCloseFunction(() -> onClose().getAsBoolean());
    }

    /** The content of the dialog; called by {@link #display()}. */
    public abstract UINode getContent();

    /** Whether the window may be closed by the user; true here. */
    public BooleanSupplier onClose() {
        return () -> true;
    }

    /** Shows the dialog and returns when it is hidden. */
    public void display() {
        dialog.setContent(getContent());
        dialog.pack();
        // the window grows with its content when parts of it are shown
        Scene scene = dialog.getStage().getScene();
        scene.addPostLayoutPulseListener(() -> {
            if (scene.getRoot().prefWidth(-1) > scene.getWidth() || scene.getRoot().prefHeight(-1) > scene.getHeight()) {
                dialog.pack();
            }
        });
        dialog.displayAndWait();
    }

    public void hide() {
        dialog.hide();
    }

    public UIWindow getOwner() {
        return owner;
    }

    public UIDialog getDialog() {
        return dialog;
    }
}
