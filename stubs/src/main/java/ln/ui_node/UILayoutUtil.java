// Stand-in for the maker's UI toolkit ln.ui_node: puts two nodes into a row or a column
package ln.ui_node;

import javafx.geometry.Pos;
import javafx.scene.layout.HBox;

import ln.ui_node.pane.UIPane;
import ln.ui_node.pane.UIVerticalPane;
import ln.ui_node.styling.TagIdentifiers;

/**
 * Builds row and column panes; "inner" panes carry the tag {@code TAG_INNER}.
 */
public final class UILayoutUtil {

    private UILayoutUtil() {
    }

    public static UIVerticalPane asColumn(UINode first, UINode second) {
        UIVerticalPane pane = UIVerticalPane.create();
        pane.addAll(first, second);
        return pane;
    }

    public static UIVerticalPane asInnerColumn(UINode first, UINode second) {
        UIVerticalPane pane = UIVerticalPane.createInner();
        pane.addAll(first, second);
        return pane;
    }

    public static UIPane asInnerRow(UINode first, UINode second) {
        HBox box = new HBox(UIPane.SPACING);
        box.setAlignment(Pos.BASELINE_LEFT);
        UIPane pane = new UIPane(box, null);
        pane.addTag(TagIdentifiers.TAG_INNER);
        pane.addAll(first, second);
        return pane;
    }
}
