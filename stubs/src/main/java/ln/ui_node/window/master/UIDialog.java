// Stand-in for the maker's UI toolkit ln.ui_node: a dialog window
package ln.ui_node.window.master;

import java.util.function.BooleanSupplier;

import javafx.scene.Scene;
import javafx.scene.control.ScrollPane;
import javafx.stage.Stage;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.Data;
import ln.base_data.other.Bool;
import ln.ui_node.FxBridge;
import ln.ui_node.UINode;
import ln.ui_node.window.UIWindow;

/**
 * A dialog window over its owner, showing one node. Its content scrolls if it is scrollable.
 */
public final class UIDialog extends UIWindow {

    /** How the dialog blocks other windows; APP_MODAL blocks all windows of the application. */
    public enum Modality {
        APP_MODAL
    }

    private final ScrollPane root = new ScrollPane();
    private final W_ObservableBoolean scrollable = W_ObservableBoolean.of(false);
    private BooleanSupplier onCloseFunction = () -> true;

    private UIDialog(Stage stage) {
        super(stage);
        root.setStyle("-fx-background-insets: 0; -fx-padding: 0;");
        root.setFitToWidth(true);
        root.setFitToHeight(true);
        FxBridge.bind(scrollable, root.hbarPolicyProperty(), UIDialog::policy, null);
        FxBridge.bind(scrollable, root.vbarPolicyProperty(), UIDialog::policy, null);
        stage.setScene(new Scene(root));
        stage.setOnCloseRequest(event -> {
            if (!onCloseFunction.getAsBoolean()) {
                event.consume();
            }
        });
    }

    /** Must be called on the UI thread; the content may be set later ({@link #setContent}). */
    public static UIDialog create(UIWindow owner, Data<?> title, Modality modality, UINode content) {
        Stage stage = new Stage();
        stage.initModality(javafx.stage.Modality.APPLICATION_MODAL);
        if (owner != null && owner.getStage().isShowing()) {
            stage.initOwner(owner.getStage());
        }
        stage.setTitle(FxBridge.displayString(title));
        UIDialog dialog = new UIDialog(stage);
        dialog.setContent(content);
        return dialog;
    }

    public void setContent(UINode content) {
        root.setContent(content == null ? null : content.getNode());
    }

    /** Shows the dialog and returns when it is hidden again. */
    public void displayAndWait() {
        getStage().showAndWait();
    }

    public void hide() {
        getStage().hide();
    }

    /** Sizes the dialog to its content. */
    public void pack() {
        getStage().sizeToScene();
    }

    public W_ObservableBoolean propScrollable() {
        return scrollable;
    }

    public void setAllowResize(boolean allowResize) {
        getStage().setResizable(allowResize);
    }

    /** Asked when the user closes the window; false keeps it open. */
    public void setOnCloseFunction(BooleanSupplier function) {
        this.onCloseFunction = function;
    }

    private static ScrollPane.ScrollBarPolicy policy(Bool scrollable) {
        return scrollable.isTrue() ? ScrollPane.ScrollBarPolicy.AS_NEEDED : ScrollPane.ScrollBarPolicy.NEVER;
    }
}
