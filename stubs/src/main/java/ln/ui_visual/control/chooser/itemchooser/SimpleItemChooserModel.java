// Stand-in for the maker's UI toolkit ln.ui_visual: the items of an item chooser and how they are shown
package ln.ui_visual.control.chooser.itemchooser;

import com.calnolio.binding.collection.list.R_ObservableList;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.ui_node.FxBridge;
import ln.ui_node.control.access.UINameAccess;
import ln.ui_node.control.access.UITextAccess;
import ln.ui_visual.control.access.VisualGraphicAccess;

/**
 * The items of a chooser, the item chosen at first and the name each item is shown with. Whether a choice
 * is mandatory is kept; a drop-down list offers no empty choice either way.
 *
 * @param <T> the item type
 */
public final class SimpleItemChooserModel<T> {

    private final R_ObservableList<T> items;
    private final T initialValue;
    private final UINameAccess<T> nameAccess;
    private final W_ObservableBoolean mandatory = W_ObservableBoolean.of(false);

    public SimpleItemChooserModel(R_ObservableList<T> items, T initialValue, VisualGraphicAccess<T> graphicAccess,
                                  UINameAccess<T> nameAccess) {
        this.items = items;
        this.initialValue = initialValue;
        this.nameAccess = nameAccess;
    }

    public SimpleItemChooserModel(R_ObservableList<T> items, T initialValue, VisualGraphicAccess<T> graphicAccess,
                                  UINameAccess<T> nameAccess, UITextAccess<T> commentAccess) {
        this(items, initialValue, graphicAccess, nameAccess);
    }

    public R_ObservableList<T> getItems() {
        return items;
    }

    public T getInitialValue() {
        return initialValue;
    }

    public String getDisplayText(T item) {
        return FxBridge.displayString(nameAccess.getName(item).get());
    }

    public W_ObservableBoolean propMandatory() {
        return mandatory;
    }
}
