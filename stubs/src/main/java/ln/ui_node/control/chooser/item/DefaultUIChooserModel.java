// Stand-in for the maker's UI toolkit ln.ui_node: the items of a chooser and how they are shown
package ln.ui_node.control.chooser.item;

import java.util.function.Function;

import com.calnolio.binding.collection.list.R_ObservableList;

import ln.base_data.Data;
import ln.ui_node.FxBridge;

/**
 * The items of a chooser, each shown with the display string of its label.
 *
 * @param <T> the item type
 * @param <D> the label type
 */
public final class DefaultUIChooserModel<T, D extends Data<?>> {

    private final R_ObservableList<T> items;
    private final Function<? super T, ? extends D> label;

    public DefaultUIChooserModel(R_ObservableList<T> items, Function<? super T, ? extends D> label) {
        this.items = items;
        this.label = label;
    }

    public R_ObservableList<T> getItems() {
        return items;
    }

    public String getDisplayText(T item) {
        return FxBridge.displayString(label.apply(item));
    }
}
