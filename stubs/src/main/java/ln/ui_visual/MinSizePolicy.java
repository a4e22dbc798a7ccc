// Stand-in for the maker's UI toolkit ln.ui_visual: how small a visual may shrink
package ln.ui_visual;

import javafx.scene.layout.Region;

/**
 * The minimum size of a visual: its preferred size or a fixed number of pixels.
 */
public final class MinSizePolicy {

    public static final MinSizePolicy AS_PREFERRED_SIZE = new MinSizePolicy(Region.USE_PREF_SIZE);

    private final double size;

    private MinSizePolicy(double size) {
        this.size = size;
    }

    public static MinSizePolicy fixed(int pixels) {
        return new MinSizePolicy(pixels);
    }

    /** The JavaFX minimum size. */
    public double toFxSize() {
        return size;
    }
}
