// Stand-in for the maker's UI toolkit ln.ui_node: a node showing an image
package ln.ui_node;

import javafx.scene.image.Image;
import javafx.scene.image.ImageView;

/**
 * Shows a JavaFX image (none if the image is null).
 */
public final class UIImageView extends UINode {

    private UIImageView(Image image) {
        super(new ImageView(image), null);
    }

    public static UIImageView create(Image image) {
        return new UIImageView(image);
    }
}
