// Stand-in for the maker's UI toolkit ln.ui_visual: a drop-down list to choose one item
package ln.ui_visual.control.chooser.itemchooser;

import java.util.Objects;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.control.chooser.item.UIItemChooser;
import ln.ui_visual.Region;

/**
 * A drop-down list over the items of its model.
 *
 * @param <T> the item type
 */
public final class ItemChooser<T> extends Region {

    private final UIItemChooser<T> chooser;

    public ItemChooser(Identifier id, SimpleItemChooserModel<T> model) {
        this(new UIItemChooser<>(id, model.getItems(), model::getDisplayText, model.getInitialValue()));
    }

    private ItemChooser(UIItemChooser<T> chooser) {
        super(chooser);
        this.chooser = chooser;
    }

    public ObjectProperty<T> propChosenValue() {
        return chooser.propChosenValue();
    }

    /** Whether an item is chosen. */
    public R_ObservableBoolean hasValue() {
        return chooser.propChosenValue().boxedBoolean(Objects::nonNull);
    }
}
