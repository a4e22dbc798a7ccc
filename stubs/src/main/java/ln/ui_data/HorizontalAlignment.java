// Stand-in for the maker's style system ln.ui_data: horizontal alignment of a node in its layout cell
package ln.ui_data;

public enum HorizontalAlignment {
    LEFT, CENTER
}
