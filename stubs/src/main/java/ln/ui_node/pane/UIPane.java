// Stand-in for the maker's UI toolkit ln.ui_node: a node holding other nodes
package ln.ui_node.pane;

import javafx.scene.layout.Pane;

import ln.base_data.text.Identifier;
import ln.ui_node.UINode;

/**
 * A JavaFX pane as a node.
 */
public class UIPane extends UINode {

    /** The distance between the children of the toolkit's panes. */
    public static final double SPACING = 8;

    private final Pane pane;

    public UIPane(Pane pane, Identifier id) {
        super(pane, id);
        this.pane = pane;
    }

    public void addAll(UINode... nodes) {
        for (UINode node : nodes) {
            pane.getChildren().add(node.getNode());
        }
    }
}
