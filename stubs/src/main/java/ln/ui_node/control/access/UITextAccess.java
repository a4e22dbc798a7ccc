// Stand-in for the maker's UI toolkit ln.ui_node: gives the comment an item is shown with
package ln.ui_node.control.access;

import ln.base_data.i18n.UIText;

/**
 * The comment shown for an item of a chooser.
 *
 * @param <T> the item type
 */
@FunctionalInterface
public interface UITextAccess<T> {

    UIText getComment(T item);

    /** Items without comment. */
    static <T> UITextAccess<T> withoutComment() {
        return item -> UIText.NIL;
    }
}
