// Stand-in for the maker's UI toolkit ln.ui_node: a pane placing its nodes in rows and columns
package ln.ui_node.pane;

import javafx.scene.layout.GridPane;

import ln.ui_node.FxBridge;
import ln.ui_node.NumProperty;
import ln.ui_node.UINode;

/**
 * Places its nodes in the cells of a grid.
 */
public final class UIGridPane extends UIPane {

    private final GridPane grid;
    private final NumProperty vGap = new NumProperty(SPACING);

    private UIGridPane() {
        this(new GridPane());
    }

    private UIGridPane(GridPane grid) {
        super(grid, null);
        this.grid = grid;
        grid.setHgap(SPACING);
        FxBridge.bind(vGap, grid.vgapProperty(), value -> value, null);
    }

    public static UIGridPane create() {
        return new UIGridPane();
    }

    public void add(int row, int column, UINode node) {
        grid.add(node.getNode(), column, row);
    }

    public NumProperty propVGap() {
        return vGap;
    }
}
