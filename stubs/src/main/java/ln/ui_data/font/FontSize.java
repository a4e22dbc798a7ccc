// Stand-in for the maker's style system ln.ui_data: a font size in points
package ln.ui_data.font;

public record FontSize(double size) {

    public static final FontSize FS_12 = new FontSize(12);
    public static final FontSize FS_14 = new FontSize(14);
    public static final FontSize FS_17 = new FontSize(17);

    public static FontSize valueOf(double size) {
        return new FontSize(size);
    }
}
