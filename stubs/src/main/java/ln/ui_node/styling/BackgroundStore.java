// Stand-in for the maker's style system ln.ui_node: the toolkit's standard backgrounds
package ln.ui_node.styling;

import ln.ui_data.Background;
import ln.ui_data.BackgroundFill;
import ln.ui_data.Color;
import ln.ui_data.ColorStore;

public final class BackgroundStore {

    public static final Background WHITE_BACKGROUND = Background.valueOf(BackgroundFill.valueOf(ColorStore.WHITE));
    public static final Background TRANSPARENT_BACKGROUND = Background.valueOf(BackgroundFill.valueOf(Color.valueOf("#00000000")));
    public static final Background LIGHT_BLUE_BACKGROUND = Background.valueOf(BackgroundFill.valueOf(Color.valueOf("#D6E6F5")));
    public static final Background LIGHT_BLUE_50_BACKGROUND = Background.valueOf(BackgroundFill.valueOf(Color.valueOf("#D6E6F580")));

    private BackgroundStore() {
    }
}
