// Stand-in for the maker's style system ln.ui_data: the outer distance of an element to its neighbours
package ln.ui_data.geom;

public final class Margin extends Insets {

    public static final Margin NONE = valueOf(0, 0);
    public static final Margin ONE = valueOf(1, 1);

    private Margin(int top, int right, int bottom, int left) {
        super(top, right, bottom, left);
    }

    public static Margin valueOf(int vertical, int horizontal) {
        return valueOf(vertical, horizontal, vertical, horizontal);
    }

    public static Margin valueOf(int top, int right, int bottom, int left) {
        return new Margin(top, right, bottom, left);
    }
}
