// Stand-in for the maker's UI toolkit ln.ui_node: a drop-down list to choose one item
package ln.ui_node.control.chooser.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import javafx.scene.control.ComboBox;
import javafx.util.StringConverter;

import com.calnolio.binding.collection.list.ListChange;
import com.calnolio.binding.collection.list.R_ObservableList;

import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_node.UINode;
import ln.ui_node.UINodeService;

/**
 * A JavaFX combo box over an observable list. The chosen value may also be one that is not (yet) listed.
 *
 * @param <T> the item type
 */
public final class UIItemChooser<T> extends UINode {

    private final ComboBox<T> box;
    private final R_ObservableList<T> items;
    private final SimpleObjectProperty<T> chosenValue;
    private boolean updatingItems;

    public UIItemChooser(Identifier id, R_ObservableList<T> items, Function<T, String> displayText, T initialValue) {
        this(new ComboBox<>(), id, items, displayText, initialValue);
    }

    private UIItemChooser(ComboBox<T> box, Identifier id, R_ObservableList<T> items, Function<T, String> displayText,
                          T initialValue) {
        super(box, id);
        this.box = box;
        this.items = items;
        this.chosenValue = new SimpleObjectProperty<>(initialValue);
        box.setConverter(new StringConverter<>() {
            @Override
            public String toString(T item) {
                return item == null ? "" : displayText.apply(item);
            }

            @Override
            public T fromString(String text) {
                return null;
            }
        });
        showItems();
        items.addChangeListener((list, change, from, to, removed, added) -> {
            if (change != ListChange.WILL_REMOVE) {
                UINodeService.get().runInUIThread(this::showItems);
            }
        });
        FxBridge.bind(chosenValue, box.valueProperty(), value -> value, null);
        box.valueProperty().addListener((observable, oldValue, newValue) -> {
            if (!updatingItems) {
                chosenValue.set(newValue);
            }
        });
    }

    public ObjectProperty<T> propChosenValue() {
        return chosenValue;
    }

    private void showItems() {
        List<T> copy = new ArrayList<>();
        items.forEach(copy::add);
        updatingItems = true;
        try {
            box.getItems().setAll(copy);
            box.setValue(chosenValue.get());
        } finally {
            updatingItems = false;
        }
    }
}
