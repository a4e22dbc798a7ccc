// Stand-in for the maker's UI toolkit ln.ui_node: a menu entry that runs an action
package ln.ui_node.control.menu.model;

import java.util.function.Consumer;

import javafx.event.ActionEvent;
import javafx.scene.control.MenuItem;

import ln.base_data.i18n.UIText;
import ln.ui_node.FxBridge;

/**
 * A menu entry with a text; choosing it runs the action.
 */
public final class ActionMenuItem {

    private final UIText text;
    private final Consumer<ActionEvent> action;

    public ActionMenuItem(UIText text, Consumer<ActionEvent> action) {
        this.text = text;
        this.action = action;
    }

    /** A new JavaFX menu item for this entry. */
    public MenuItem createMenuItem() {
        MenuItem item = new MenuItem(FxBridge.displayString(text));
        item.setOnAction(action::accept);
        return item;
    }
}
