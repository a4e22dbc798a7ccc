// Stand-in for the maker's style system ln.ui_node: the states an element can be in, as inner rules and selectors name them
package ln.ui_node.styling;

import ln.base_data.text.Identifier;

public final class StateIdentifiers {

    public static final Identifier STATE_ARMED         = Identifier.valueOf("armed");
    public static final Identifier STATE_DISABLED      = Identifier.valueOf("disabled");
    public static final Identifier STATE_FOCUSED       = Identifier.valueOf("focused");
    public static final Identifier STATE_HOVERED       = Identifier.valueOf("hovered");
    public static final Identifier STATE_INVALID       = Identifier.valueOf("invalid");
    public static final Identifier STATE_LEAD_SELECTED = Identifier.valueOf("lead-selected");
    public static final Identifier STATE_PRESSED       = Identifier.valueOf("pressed");
    public static final Identifier STATE_SELECTED      = Identifier.valueOf("selected");

    private StateIdentifiers() {
    }
}
