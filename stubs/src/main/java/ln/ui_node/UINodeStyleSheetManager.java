// Stand-in for the maker's style system ln.ui_node: keeps the style world the nodes' style sheets are written in
package ln.ui_node;

import ln.ui_style.styleworld.StyleWorld;

public final class UINodeStyleSheetManager {

    private final StyleWorld styleWorld = new StyleWorld();

    UINodeStyleSheetManager() {
    }

    public StyleWorld getStyleWorld() {
        return styleWorld;
    }
}
