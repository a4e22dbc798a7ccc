// Stand-in for the maker's UI toolkit ln.ui_visual: base class of the visuals, built on a node
package ln.ui_visual;

import javafx.scene.Node;

import ln.base_binding.bool.W_ObservableBoolean;
import ln.base_binding.notnull.SimpleNotNullProperty;
import ln.base_binding.object.ObjectProperty;
import ln.base_data.i18n.UIText;
import ln.base_data.text.Identifier;
import ln.ui_node.UINode;
import ln.ui_style.stylesheet.StyleSheet;

/**
 * A visual element: a {@link UINode} with a label, which a tab pane shows as the tab title and a labelled
 * vertical pane as the caption of its row.
 */
public abstract class Visual {

    private final UINode uiNode;
    private final SimpleNotNullProperty<UIText> label = new SimpleNotNullProperty<>(UIText.NIL);
    private final W_ObservableBoolean managed = W_ObservableBoolean.of(false);

    protected Visual(UINode uiNode) {
        this.uiNode = uiNode;
        managed.addChangeListener((observable, oldValue, newValue) -> uiNode.setKeepsPlaceWhenHidden(newValue.isTrue()));
    }

    /** A visual over a JavaFX node. */
    protected Visual(Node node, Identifier id) {
        this(new UINode(node, id) {
        });
    }

    /** The JavaFX node. */
    public Node getNode() {
        return uiNode.getNode();
    }

    /** The node of this visual. */
    public UINode createUINode() {
        return uiNode;
    }

    public W_ObservableBoolean propEnable() {
        return uiNode.propEnableFlag();
    }

    public W_ObservableBoolean propVisible() {
        return uiNode.propVisible();
    }

    /** True keeps the visual's place in the layout while it is hidden. */
    public W_ObservableBoolean propManaged() {
        return managed;
    }

    public SimpleNotNullProperty<UIText> propLabel() {
        return label;
    }

    public void addTags(Identifier... tags) {
        uiNode.addTags(tags);
    }

    public ObjectProperty<StyleSheet> propSubStyleSheet() {
        return uiNode.propSubStyleSheet();
    }
}
