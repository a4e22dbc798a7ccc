// Stand-in for the maker's style system ln.ui_node: the toolkit's standard paddings, margins and opacities
package ln.ui_node.styling;

import ln.ui_data.geom.Margin;
import ln.ui_data.geom.Padding;

public final class InsetsStore {

    public static final Padding PADDING_4_8 = Padding.valueOf(4, 8);
    public static final Padding PADDING_BOTTOM_1 = Padding.valueOf(0, 0, 1, 0);
    /** Room above and beside the content, none below, where an underline takes its place. */
    public static final Padding PADDING_OPEN_BOTTOM = Padding.valueOf(1, 1, 0, 1);
    public static final Padding PADDING_COLOR_CHOOSER = Padding.valueOf(2, 6);
    public static final Margin MARGIN_LEFT_1 = Margin.valueOf(0, 0, 0, 1);
    public static final Double ENABLED_OPACITY_VALUE = 1.0;
    public static final Double DISABLE_OPACITY_VALUE = 0.4;

    private InsetsStore() {
    }
}
