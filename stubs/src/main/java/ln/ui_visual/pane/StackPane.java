// Stand-in for the maker's UI toolkit ln.ui_visual: a pane placing its visuals on top of each other
package ln.ui_visual.pane;

import ln.base_data.text.Identifier;
import ln.ui_layout.LayoutAlignment;
import ln.ui_visual.Visual;

/**
 * Places its visuals on top of each other, centered unless aligned otherwise.
 */
public class StackPane extends ParentVisual {

    private final javafx.scene.layout.StackPane pane;

    public StackPane(Identifier id) {
        this(new javafx.scene.layout.StackPane(), id);
    }

    private StackPane(javafx.scene.layout.StackPane pane, Identifier id) {
        super(pane, id);
        this.pane = pane;
    }

    public void add(Visual visual) {
        pane.getChildren().add(visual.getNode());
    }

    public void addAll(Visual... visuals) {
        for (Visual visual : visuals) {
            add(visual);
        }
    }

    public void removeAll() {
        pane.getChildren().clear();
    }

    public void alignChild(Visual visual, LayoutAlignment alignment) {
        javafx.scene.layout.StackPane.setAlignment(visual.getNode(), alignment.toPos());
    }
}
