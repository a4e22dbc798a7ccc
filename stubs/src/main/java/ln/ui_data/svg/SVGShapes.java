// Stand-in for the maker's style system ln.ui_data: SVG path data of the shapes an element can take
package ln.ui_data.svg;

public final class SVGShapes {

    public static final String CIRCLE = "M 0 5 A 5 5 0 1 1 10 5 A 5 5 0 1 1 0 5 Z";
    public static final String SQUARE = "M 0 0 H 10 V 10 H 0 Z";

    private SVGShapes() {
    }
}
