// Stand-in for the maker's UI toolkit ln.ui_visual: gives the graphic an item is shown with
package ln.ui_visual.control.access;

import ln.ui_visual.Visual;

/**
 * The graphic shown for an item of a chooser; null for none.
 *
 * @param <T> the item type
 */
@FunctionalInterface
public interface VisualGraphicAccess<T> {

    Visual getGraphic(T item);

    /** Items without graphic. */
    static <T> VisualGraphicAccess<T> withoutGraphics() {
        return item -> null;
    }
}
