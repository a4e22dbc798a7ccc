// Stand-in for the maker's style system ln.ui_data: the inner distance of an element's content to its edges
package ln.ui_data.geom;

public final class Padding extends Insets {

    public static final Padding NONE = valueOf(0, 0);
    public static final Padding ONE = valueOf(1, 1);
    public static final Padding THREE = valueOf(3, 3);

    private Padding(int top, int right, int bottom, int left) {
        super(top, right, bottom, left);
    }

    public static Padding valueOf(int vertical, int horizontal) {
        return valueOf(vertical, horizontal, vertical, horizontal);
    }

    public static Padding valueOf(int top, int right, int bottom, int left) {
        return new Padding(top, right, bottom, left);
    }
}
