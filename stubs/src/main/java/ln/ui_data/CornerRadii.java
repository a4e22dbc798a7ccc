// Stand-in for the maker's style system ln.ui_data: the corner radius of a background or border
package ln.ui_data;

public record CornerRadii(double radius) {

    public static final CornerRadii NONE = new CornerRadii(0);
    public static final CornerRadii SIX = new CornerRadii(6);
}
