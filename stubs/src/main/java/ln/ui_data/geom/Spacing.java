// Stand-in for the maker's style system ln.ui_data: the gap between the children of a pane
package ln.ui_data.geom;

public record Spacing(int value) {

    public static final Spacing ONE = new Spacing(1);
    public static final Spacing EIGHT = new Spacing(8);

    public static Spacing valueOf(int value) {
        return new Spacing(value);
    }
}
