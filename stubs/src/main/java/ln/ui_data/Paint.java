// Stand-in for the maker's style system ln.ui_data: what fills an area, a colour or a colour gradient
package ln.ui_data;

public sealed interface Paint permits Color, ColorGradient {

    enum Direction {
        LEFT_TO_RIGHT, TOP_TO_DOWN
    }
}
