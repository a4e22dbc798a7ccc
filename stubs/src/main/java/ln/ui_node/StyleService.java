// Stand-in for the maker's style system ln.ui_node: the style service, giving the nodes' style-sheet manager
package ln.ui_node;

public final class StyleService {

    private static final StyleService INSTANCE = new StyleService();

    private final UINodeStyleSheetManager styleSheetManager = new UINodeStyleSheetManager();

    private StyleService() {
    }

    public static StyleService get() {
        return INSTANCE;
    }

    public UINodeStyleSheetManager getUINodeStyleSheetManager() {
        return styleSheetManager;
    }
}
