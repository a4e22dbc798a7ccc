// Stand-in for the maker's UI toolkit ln.ui_node: the main window of an application
package ln.ui_node.window.master;

import javafx.stage.Stage;

import ln.ui_node.window.UIWindow;
import ln.ui_node.window.UIWindowContext;
import ln.ui_visual.Visual;

/**
 * A main window.
 */
public final class UIFrame extends UIWindow {

    private final UIWindowContext context;

    public UIFrame(Stage stage, UIWindowContext context) {
        super(stage);
        this.context = context;
    }

    public UIWindowContext getWindowContext() {
        return context;
    }

    /** Moves the keyboard focus to the visual; null is ignored. */
    public void requestFocusFor(Visual visual) {
        if (visual != null) {
            visual.getNode().requestFocus();
        }
    }
}
