// Stand-in for the maker's UI toolkit ln.ui_node: a node showing a text
package ln.ui_node.control;

import javafx.geometry.Insets;
import javafx.scene.control.Label;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.NotNullProperty;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_data.Data;
import ln.base_data.text.Identifier;
import ln.base_data.text.Text;
import ln.ui_data.geom.Margin;
import ln.ui_data.geom.Padding;
import ln.ui_node.FxBridge;
import ln.ui_node.UINode;

/**
 * Shows the display string of a data value (a UIText is shown in the current UI language).
 */
@SuppressWarnings("rawtypes")
public final class UILabel extends UINode {

    private final NotNullProperty<Data> text;
    private final W_ObservableBoolean wrapText = W_ObservableBoolean.of(false);
    private final SimpleNotNullProperty<Padding> padding = new SimpleNotNullProperty<>(Padding.NONE);
    private final SimpleNotNullProperty<Margin> margin = new SimpleNotNullProperty<>(Margin.NONE);

    /** A null text shows nothing. */
    public UILabel(Identifier id, Data<?> initialText) {
        this(new Label(), id, initialText);
    }

    private UILabel(Label label, Identifier id, Data<?> initialText) {
        super(label, id);
        SimpleNotNullProperty<Data> textProperty = new SimpleNotNullProperty<>(initialText == null ? Text.NIL : initialText);
        text = textProperty;
        FxBridge.bindText(textProperty, label.textProperty());
        FxBridge.bindBoolean(wrapText, label.wrapTextProperty(), false);
        FxBridge.bind(padding, label.paddingProperty(), UILabel::toInsets, null);
        margin.addChangeListener((observable, oldValue, newValue) -> {
            GridPane.setMargin(label, toInsets(newValue));
            VBox.setMargin(label, toInsets(newValue));
            HBox.setMargin(label, toInsets(newValue));
        });
    }

    public static UILabel create(Data<?> text) {
        return new UILabel(null, text);
    }

    public NotNullProperty<Data> propText() {
        return text;
    }

    public W_ObservableBoolean propWrapText() {
        return wrapText;
    }

    public SimpleNotNullProperty<Padding> propPadding() {
        return padding;
    }

    public SimpleNotNullProperty<Margin> propMargin() {
        return margin;
    }

    private static Insets toInsets(ln.ui_data.geom.Insets insets) {
        return new Insets(insets.top, insets.right, insets.bottom, insets.left);
    }
}
