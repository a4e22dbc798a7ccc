// Stand-in for the maker's UI toolkit ln.ui_node: a pane placing its nodes one below the other
package ln.ui_node.pane;

import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;

import ln.ui_node.styling.TagIdentifiers;

/**
 * Places its nodes one below the other.
 */
public final class UIVerticalPane extends UIPane {

    private UIVerticalPane() {
        super(new VBox(SPACING), null);
    }

    public static UIVerticalPane create() {
        return new UIVerticalPane();
    }

    /** A vertical pane tagged {@code TAG_INNER}. */
    public static UIVerticalPane createInner() {
        UIVerticalPane pane = new UIVerticalPane();
        pane.addTag(TagIdentifiers.TAG_INNER);
        return pane;
    }

    /** Lets the pane take the free height of the vertical pane it is in. */
    public static void setVGrow(UIVerticalPane pane, boolean grow) {
        VBox.setVgrow(pane.getNode(), grow ? Priority.ALWAYS : null);
    }
}
