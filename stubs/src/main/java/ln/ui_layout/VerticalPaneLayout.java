// Stand-in for the maker's UI toolkit ln.ui_layout: the layout constraints of a node in a vertical pane
package ln.ui_layout;

import javafx.scene.Node;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

/**
 * Sets how a node is placed in its vertical pane; the store is the node's {@code getLayoutPropertiesStore()}.
 */
public final class VerticalPaneLayout {

    private VerticalPaneLayout() {
    }

    /** Lets the node take the free height of its vertical pane. */
    public static void setVGrow(Node store, boolean grow) {
        VBox.setVgrow(store, grow ? Priority.ALWAYS : null);
    }
}
