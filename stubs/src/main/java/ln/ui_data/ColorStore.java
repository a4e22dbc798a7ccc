// Stand-in for the maker's style system ln.ui_data: the toolkit's standard colours
package ln.ui_data;

public final class ColorStore {

    public static final Color WHITE = Color.valueOf("#FFFFFF");
    public static final Color BLACK_GREY = Color.valueOf("#262626");
    public static final Color DARK_GREY = Color.valueOf("#595959");
    public static final Color LIGHT_GREY = Color.valueOf("#C8C8C8");
    public static final Color DARK_BLUE = Color.valueOf("#1B2B4B");

    private ColorStore() {
    }
}
