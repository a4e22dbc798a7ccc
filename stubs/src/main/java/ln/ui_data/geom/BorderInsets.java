// Stand-in for the maker's style system ln.ui_data: the distance of a border stroke to the element's edges, or its side widths
package ln.ui_data.geom;

public final class BorderInsets extends Insets {

    private BorderInsets(int top, int right, int bottom, int left) {
        super(top, right, bottom, left);
    }

    public static BorderInsets valueOf(int top, int right, int bottom, int left) {
        return new BorderInsets(top, right, bottom, left);
    }
}
