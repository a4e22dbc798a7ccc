// Stand-in for the maker's UI toolkit ln.ui_visual: a pane placing its visuals in rows and columns
package ln.ui_visual.pane;

import javafx.geometry.HPos;

import ln.base_data.text.Identifier;
import ln.ui_data.HorizontalAlignment;
import ln.ui_node.pane.UIPane;
import ln.ui_visual.Visual;

/**
 * Places its visuals in the cells of a grid.
 */
public class GridPane extends ParentVisual {

    private final javafx.scene.layout.GridPane grid;

    public GridPane(Identifier id) {
        this(new javafx.scene.layout.GridPane(), id);
    }

    private GridPane(javafx.scene.layout.GridPane grid, Identifier id) {
        super(grid, id);
        this.grid = grid;
        grid.setHgap(UIPane.SPACING);
        grid.setVgap(UIPane.SPACING);
    }

    public void add(int row, int column, Visual visual) {
        grid.add(visual.getNode(), column, row);
    }

    public void setHAlign(Visual visual, HorizontalAlignment alignment) {
        javafx.scene.layout.GridPane.setHalignment(visual.getNode(), HPos.valueOf(alignment.name()));
    }
}
