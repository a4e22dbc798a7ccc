// Stand-in for the maker's UI toolkit ln.ui_node: a pane placing its nodes on top of each other
package ln.ui_node.pane;

import javafx.scene.layout.StackPane;

import ln.base_data.text.Identifier;

/**
 * Places its nodes on top of each other.
 */
public final class UIStackPane extends UIPane {

    public UIStackPane(Identifier id) {
        super(new StackPane(), id);
    }
}
