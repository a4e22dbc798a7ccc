// Stand-in for the maker's UI toolkit ln.ui_layout: the layout constraints of a node in a grid pane
package ln.ui_layout;

import javafx.geometry.HPos;
import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.layout.GridPane;

import ln.ui_data.HorizontalAlignment;
import ln.ui_data.VerticalAlignment;

/**
 * Sets how a node is placed in its grid cell; the store is the node's {@code getLayoutPropertiesStore()}.
 */
public final class GridLayout {

    private GridLayout() {
    }

    public static void setHAlign(Node store, HorizontalAlignment alignment) {
        GridPane.setHalignment(store, HPos.valueOf(alignment.name()));
    }

    public static void setVAlign(Node store, VerticalAlignment alignment) {
        GridPane.setValignment(store, VPos.valueOf(alignment.name()));
    }

    public static void setColumnSpan(Node store, int columns) {
        GridPane.setColumnSpan(store, columns);
    }

    public static void setMargin(Node store, LayoutMargin margin) {
        GridPane.setMargin(store, margin.toInsets());
    }
}
