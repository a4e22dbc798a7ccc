// Stand-in for the maker's UI toolkit ln.ui_visual: a button that opens a menu
package ln.ui_visual.control;

import javafx.scene.control.SeparatorMenuItem;

import com.calnolio.binding.collection.list.ListChange;
import com.calnolio.binding.collection.list.W_ObservableList;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_node.UINodeService;
import ln.ui_node.control.menu.MenuItemGroup;
import ln.ui_node.control.menu.model.ActionMenuItem;
import ln.ui_visual.Region;
import ln.ui_visual.Visual;

/**
 * A JavaFX menu button showing a graphic; its menu lists the entries of its groups, separated by lines.
 */
public final class MenuButton extends Region {

    private final javafx.scene.control.MenuButton button;
    private final SimpleObjectProperty<Visual> graphic = new SimpleObjectProperty<>(null);
    private final W_ObservableList<MenuItemGroup> menuGroups = W_ObservableList.of();
    private final W_ObservableBoolean focusTraversable = W_ObservableBoolean.of(true);

    public MenuButton(Identifier id) {
        this(new javafx.scene.control.MenuButton(), id);
    }

    private MenuButton(javafx.scene.control.MenuButton button, Identifier id) {
        super(button, id);
        this.button = button;
        FxBridge.bind(graphic, button.graphicProperty(), visual -> visual == null ? null : visual.getNode(), null);
        FxBridge.bindBoolean(focusTraversable, button.focusTraversableProperty(), false);
        menuGroups.addChangeListener((list, change, from, to, removed, added) -> {
            if (change != ListChange.WILL_REMOVE) {
                UINodeService.get().runInUIThread(this::showMenuItems);
            }
        });
        button.setOnShowing(event -> showMenuItems());
    }

    private void showMenuItems() {
        button.getItems().clear();
        for (MenuItemGroup group : menuGroups) {
            if (!button.getItems().isEmpty()) {
                button.getItems().add(new SeparatorMenuItem());
            }
            for (ActionMenuItem item : group.propMenuItems()) {
                button.getItems().add(item.createMenuItem());
            }
        }
    }

    public SimpleObjectProperty<Visual> propGraphic() {
        return graphic;
    }

    public W_ObservableList<MenuItemGroup> propMenuGroupList() {
        return menuGroups;
    }

    public W_ObservableBoolean propFocusTraversable() {
        return focusTraversable;
    }
}
