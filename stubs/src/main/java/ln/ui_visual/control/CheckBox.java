// Stand-in for the maker's UI toolkit ln.ui_visual: a check box
package ln.ui_visual.control;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_visual.Region;

/**
 * A JavaFX check box with a text.
 */
public final class CheckBox extends Region {

    private final W_ObservableBoolean selected;

    public CheckBox(Identifier id, UIText text) {
        this(id, text, false);
    }

    public CheckBox(Identifier id, UIText text, boolean selected) {
        this(new javafx.scene.control.CheckBox(FxBridge.displayString(text)), id, selected);
    }

    private CheckBox(javafx.scene.control.CheckBox box, Identifier id, boolean initiallySelected) {
        super(box, id);
        selected = W_ObservableBoolean.of(initiallySelected);
        FxBridge.bindBoolean(selected, box.selectedProperty(), false);
    }

    public W_ObservableBoolean propSelected() {
        return selected;
    }
}
