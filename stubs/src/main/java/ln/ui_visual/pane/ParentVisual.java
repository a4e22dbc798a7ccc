// Stand-in for the maker's UI toolkit ln.ui_visual: base class of the visuals holding other visuals
package ln.ui_visual.pane;

import javafx.scene.layout.Pane;

import ln.base_data.text.Identifier;
import ln.ui_node.pane.UIPane;
import ln.ui_visual.Region;

/**
 * A visual over a JavaFX pane holding other visuals.
 */
public abstract class ParentVisual extends Region {

    protected ParentVisual(Pane pane, Identifier id) {
        super(new UIPane(pane, id));
    }
}
