// Stand-in for the maker's style system ln.ui_data: horizontal and vertical alignment of an element's content
package ln.ui_data;

public enum Alignment {
    CENTER_CENTER, CENTER_TOP, LEFT_BOTTOM, RIGHT_CENTER, RIGHT_TOP
}
