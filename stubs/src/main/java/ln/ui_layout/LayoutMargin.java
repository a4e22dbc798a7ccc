// Stand-in for the maker's UI toolkit ln.ui_layout: the outer distances of a node in its layout cell
package ln.ui_layout;

import javafx.geometry.Insets;

/**
 * Top, right, bottom and left distance of a node to its layout cell.
 */
public record LayoutMargin(double top, double right, double bottom, double left) {

    public static LayoutMargin valueOf(double top, double right, double bottom, double left) {
        return new LayoutMargin(top, right, bottom, left);
    }

    /** The JavaFX insets. */
    public Insets toInsets() {
        return new Insets(top, right, bottom, left);
    }
}
