// Stand-in for the maker's style system ln.ui_data: one stroke of a border, its colour, style, radii, side widths and insets
package ln.ui_data;

import ln.base_data.num.Int32;
import ln.ui_data.geom.BorderInsets;

public record BorderStroke(Color color, Style style, CornerRadii radii, BorderInsets widths, BorderInsets insets) {

    public enum Style {
        LINE
    }

    /** A line around all four sides, one pixel wide. */
    public static BorderStroke valueOf(Color color, CornerRadii radii) {
        return new BorderStroke(color, Style.LINE, radii, BorderInsets.valueOf(1, 1, 1, 1), BorderInsets.valueOf(0, 0, 0, 0));
    }

    /** A stroke on the bottom side only. */
    public static BorderStroke asUnderline(Color color, Style style, Int32 width) {
        return asUnderline(color, style, width, BorderInsets.valueOf(0, 0, 0, 0));
    }

    public static BorderStroke asUnderline(Color color, Style style, Int32 width, BorderInsets insets) {
        return new BorderStroke(color, style, CornerRadii.NONE, BorderInsets.valueOf(0, 0, width.intValue(), 0), insets);
    }
}
