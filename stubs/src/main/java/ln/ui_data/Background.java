// Stand-in for the maker's style system ln.ui_data: the background of an element
package ln.ui_data;

public record Background(BackgroundFill fill) {

    public static Background valueOf(BackgroundFill fill) {
        return new Background(fill);
    }
}
