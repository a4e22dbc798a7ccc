// Stand-in for the maker's UI toolkit ln.ui_visual: a pane placing its visuals side by side
package ln.ui_visual.pane;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import ln.base_data.text.Identifier;
import ln.ui_node.pane.UIPane;
import ln.ui_visual.Visual;

/**
 * Places its visuals side by side.
 */
public class HorizontalPane extends ParentVisual {

    private final HBox box;

    public HorizontalPane(Identifier id) {
        this(new HBox(UIPane.SPACING), id);
    }

    private HorizontalPane(HBox box, Identifier id) {
        super(box, id);
        this.box = box;
        box.setAlignment(Pos.CENTER_LEFT);
    }

    public void addAll(Visual... visuals) {
        for (Visual visual : visuals) {
            box.getChildren().add(visual.getNode());
        }
    }

    public void removeAll() {
        box.getChildren().clear();
    }

    /** Lets the visual take the free width of the pane. */
    public void setHGrow(Visual visual, boolean grow) {
        HBox.setHgrow(visual.getNode(), grow ? Priority.ALWAYS : null);
    }
}
