// Stand-in for the maker's style system ln.ui_data: the weight of a font
package ln.ui_data.font;

public enum FontWeight {
    NORMAL
}
