// Stand-in for the maker's UI toolkit ln.ui_visual: a pane placing its visuals one below the other
package ln.ui_visual.pane;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.geometry.VPos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;

import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_node.pane.UIPane;
import ln.ui_visual.Visual;
import ln.ui_visual.VisualList;

/**
 * Places its visuals one below the other. A labelled pane is a form: each row shows the label of its
 * visual as caption on the left.
 */
public class VerticalPane extends ParentVisual {

    private final GridPane grid;
    private final boolean labelled;
    private final List<Visual> children = new ArrayList<>();
    private final Map<Visual, Label> captions = new HashMap<>();

    /** A labelled vertical pane. */
    public VerticalPane(Identifier id) {
        this(id, true);
    }

    public VerticalPane(Identifier id, boolean labelled) {
        this(new GridPane(), id, labelled);
    }

    private VerticalPane(GridPane grid, Identifier id, boolean labelled) {
        super(grid, id);
        this.grid = grid;
        this.labelled = labelled;
        grid.setHgap(UIPane.SPACING);
        grid.setVgap(UIPane.SPACING);
        if (labelled) {
            grid.getColumnConstraints().add(new ColumnConstraints());
        }
        ColumnConstraints content = new ColumnConstraints();
        content.setHgrow(Priority.ALWAYS);
        grid.getColumnConstraints().add(content);
    }

    public void add(Visual visual) {
        add(children.size(), visual);
    }

    public void add(int index, Visual visual) {
        children.add(index, visual);
        layoutChildren();
    }

    public void addAll(Visual... visuals) {
        children.addAll(List.of(visuals));
        layoutChildren();
    }

    public void remove(Visual visual) {
        children.remove(visual);
        layoutChildren();
    }

    public void removeAll() {
        children.clear();
        layoutChildren();
    }

    /** Moves the visual at index {@code from} to index {@code to}. */
    public void move(int from, int to) {
        children.add(to, children.remove(from));
        layoutChildren();
    }

    public VisualList getChildren() {
        return new VisualList(children);
    }

    /** Lets the visual take the free height of the pane. */
    public void setVGrow(Visual visual, boolean grow) {
        GridPane.setVgrow(visual.getNode(), grow ? Priority.ALWAYS : null);
    }

    private void layoutChildren() {
        grid.getChildren().clear();
        for (int row = 0; row < children.size(); row++) {
            Visual child = children.get(row);
            if (labelled) {
                grid.add(captions.computeIfAbsent(child, VerticalPane::createCaption), 0, row);
                GridPane.setValignment(child.getNode(), VPos.BASELINE);
            }
            grid.add(child.getNode(), labelled ? 1 : 0, row);
        }
    }

    private static Label createCaption(Visual visual) {
        Label caption = new Label();
        Node node = visual.getNode();
        FxBridge.bindText(visual.propLabel(), caption.textProperty());
        caption.visibleProperty().bind(node.visibleProperty().and(caption.textProperty().isNotEmpty()));
        caption.managedProperty().bind(node.managedProperty());
        GridPane.setValignment(caption, VPos.BASELINE);
        return caption;
    }
}
