// Stand-in for the maker's UI toolkit ln.ui_node: base class of the nodes, a JavaFX node with toolkit properties
package ln.ui_node;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.DoubleProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.Node;
import javafx.scene.layout.Region;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.object.ObjectProperty;
import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_style.stylesheet.StyleSheet;

/**
 * A JavaFX node with the toolkit's properties. The identifier becomes the node id, tags become style
 * classes. A hidden node gives up its place in the layout unless it is told to keep it.
 */
public abstract class UINode {

    private final Node node;
    private final W_ObservableBoolean visible = W_ObservableBoolean.of(true);
    private final W_ObservableBoolean enableFlag = W_ObservableBoolean.of(true);
    private final BooleanProperty keepsPlaceWhenHidden = new SimpleBooleanProperty(false);
    private final ObjectProperty<StyleSheet> subStyleSheet = new SimpleObjectProperty<>(null);
    private final Map<DoubleProperty, NumProperty> sizes = new HashMap<>();

    protected UINode(Node node, Identifier id) {
        this.node = node;
        if (id != null) {
            node.setId(id.stringValue());
        }
        FxBridge.bindBoolean(visible, node.visibleProperty(), false);
        FxBridge.bindBoolean(enableFlag, node.disableProperty(), true);
        node.managedProperty().bind(node.visibleProperty().or(keepsPlaceWhenHidden));
    }

    /** The JavaFX node. */
    public Node getNode() {
        return node;
    }

    /** The node, whose layout constraints {@code ln.ui_layout} sets. */
    public Node getLayoutPropertiesStore() {
        return node;
    }

    public void addTag(Identifier tag) {
        node.getStyleClass().add(tag.stringValue());
    }

    public void addTags(Identifier... tags) {
        for (Identifier tag : tags) {
            addTag(tag);
        }
    }

    public W_ObservableBoolean propVisible() {
        return visible;
    }

    public W_ObservableBoolean propEnableFlag() {
        return enableFlag;
    }

    public ObjectProperty<StyleSheet> propSubStyleSheet() {
        return subStyleSheet;
    }

    /** Whether the node keeps its place in the layout while hidden. */
    public void setKeepsPlaceWhenHidden(boolean keepsPlace) {
        keepsPlaceWhenHidden.set(keepsPlace);
    }

    public NumProperty propMinWidth() {
        return size(((Region) node).minWidthProperty());
    }

    /** Negative values other than {@link Region#USE_COMPUTED_SIZE} mean "the preferred width". */
    public NumProperty propMaxWidth() {
        return size(((Region) node).maxWidthProperty());
    }

    public NumProperty propPrefWidth() {
        return size(((Region) node).prefWidthProperty());
    }

    private NumProperty size(DoubleProperty fxProperty) {
        return sizes.computeIfAbsent(fxProperty, fx -> {
            NumProperty property = new NumProperty(fx.get());
            FxBridge.bind(property, fx, value -> value < 0 && value != Region.USE_COMPUTED_SIZE ? Region.USE_PREF_SIZE : value, null);
            return property;
        });
    }
}
