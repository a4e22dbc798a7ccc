// Stand-in for the maker's style system ln.ui_data: the border of an element, made of strokes
package ln.ui_data;

import java.util.List;

public record Border(List<BorderStroke> strokes) {

    /** No border at all. */
    public static final Border NIL = new Border(List.of());

    public static Border valueOf(BorderStroke stroke) {
        return new Border(List.of(stroke));
    }
}
