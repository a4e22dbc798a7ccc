// Stand-in for the maker's UI toolkit ln.ui_visual: a visual showing a text
package ln.ui_visual.control;

import ln.base_binding.notnull.NotNullProperty;
import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.ui_node.control.UILabel;
import ln.ui_visual.Region;

/**
 * Shows the display string of a data value.
 */
public final class Label extends Region {

    private final UILabel label;

    public Label(Identifier id) {
        this(id, null);
    }

    public Label(Identifier id, Data<?> text) {
        this(new UILabel(id, text));
    }

    private Label(UILabel label) {
        super(label);
        this.label = label;
    }

    @SuppressWarnings("rawtypes")
    public NotNullProperty<Data> propText() {
        return label.propText();
    }
}
