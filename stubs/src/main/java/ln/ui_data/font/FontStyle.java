// Stand-in for the maker's style system ln.ui_data: the posture of a font
package ln.ui_data.font;

public enum FontStyle {
    ITALIC
}
