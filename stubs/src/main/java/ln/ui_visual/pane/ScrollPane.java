// Stand-in for the maker's UI toolkit ln.ui_visual: a pane scrolling its content
package ln.ui_visual.pane;

import ln.base_binding.object.SimpleObjectProperty;
import ln.base_data.text.Identifier;
import ln.ui_node.FxBridge;
import ln.ui_visual.Region;
import ln.ui_visual.Visual;

/**
 * Shows its content with scroll bars where it does not fit; the content takes the full width.
 */
public final class ScrollPane extends Region {

    private final SimpleObjectProperty<Visual> content = new SimpleObjectProperty<>(null);

    public ScrollPane(Identifier id) {
        this(new javafx.scene.control.ScrollPane(), id);
    }

    private ScrollPane(javafx.scene.control.ScrollPane pane, Identifier id) {
        super(pane, id);
        pane.setFitToWidth(true);
        FxBridge.bind(content, pane.contentProperty(), visual -> visual == null ? null : visual.getNode(), null);
    }

    public SimpleObjectProperty<Visual> propContent() {
        return content;
    }
}
