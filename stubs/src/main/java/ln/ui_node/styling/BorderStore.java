// Stand-in for the maker's style system ln.ui_node: the toolkit's standard borders
package ln.ui_node.styling;

import ln.base_data.num.Int32;
import ln.ui_data.Border;
import ln.ui_data.BorderStroke;
import ln.ui_data.Color;

public final class BorderStore {

    public static final Border GREY_UNDERLINE = Border.valueOf(
            BorderStroke.asUnderline(Color.valueOf("#A0A0A0"), BorderStroke.Style.LINE, Int32.ONE));
    /** An invisible underline: keeps the room of an underline without showing it. */
    public static final Border TRANSPARENT_BORDER = Border.valueOf(
            BorderStroke.asUnderline(Color.valueOf("#00000000"), BorderStroke.Style.LINE, Int32.ONE));

    private BorderStore() {
    }
}
