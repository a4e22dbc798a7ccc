// Stand-in for the maker's UI toolkit ln.ui_layout: where a child sits in a stack pane
package ln.ui_layout;

import javafx.geometry.Pos;

/**
 * The position of a child inside its stack pane.
 */
public enum LayoutAlignment {
    TOP_LEFT(Pos.TOP_LEFT),
    CENTER_CENTER(Pos.CENTER),
    BOTTOM_LEFT(Pos.BOTTOM_LEFT),
    BOTTOM_RIGHT(Pos.BOTTOM_RIGHT);

    private final Pos pos;

    LayoutAlignment(Pos pos) {
        this.pos = pos;
    }

    /** The JavaFX position. */
    public Pos toPos() {
        return pos;
    }
}
