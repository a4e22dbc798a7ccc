// Stand-in for the maker's UI toolkit ln.ui_node: creates nodes with an optional identifier
package ln.ui_node;

import ln.base_data.Data;
import ln.base_data.DataType;
import ln.base_data.text.Identifier;
import ln.ui_node.control.UIInputField;
import ln.ui_node.control.UILabel;
import ln.ui_node.control.chooser.item.DefaultUIChooserModel;
import ln.ui_node.control.chooser.item.UIItemChooser;
import ln.ui_node.pane.UIStackPane;

/**
 * Creates nodes; a null identifier leaves the node without id.
 */
public final class UINodeFactory {

    UINodeFactory() {
    }

    public <T extends Data<?>> UIInputField<T> newInputField(Identifier id, DataType<T> dataType) {
        return new UIInputField<>(id, dataType);
    }

    public <T> UIItemChooser<T> newItemChooser(Identifier id, DefaultUIChooserModel<T, ?> model) {
        return new UIItemChooser<>(id, model.getItems(), model::getDisplayText, null);
    }

    public UILabel newLabel(Identifier id) {
        return new UILabel(id, null);
    }

    public UIStackPane newStackPane(Identifier id) {
        return new UIStackPane(id);
    }
}
