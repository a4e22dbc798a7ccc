// Stand-in for the maker's UI toolkit ln.ui_node: a group of menu entries, separated from other groups
package ln.ui_node.control.menu;

import com.calnolio.binding.collection.list.W_ObservableList;

import ln.ui_node.control.menu.model.ActionMenuItem;

/**
 * Menu entries shown together; a menu separates its groups with separator lines.
 */
public final class MenuItemGroup {

    private final W_ObservableList<ActionMenuItem> menuItems = W_ObservableList.of();

    /** {@code exclusive} groups hold choices of which one at a time is chosen; action entries are never exclusive. */
    public MenuItemGroup(boolean exclusive) {
    }

    public W_ObservableList<ActionMenuItem> propMenuItems() {
        return menuItems;
    }
}
