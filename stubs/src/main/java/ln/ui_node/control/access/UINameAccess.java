// Stand-in for the maker's UI toolkit ln.ui_node: gives the name an item is shown with
package ln.ui_node.control.access;

import ln.base_binding.notnull.ObservableNotNull;
import ln.base_data.i18n.UIName;

/**
 * The name shown for an item of a chooser.
 *
 * @param <T> the item type
 */
@FunctionalInterface
public interface UINameAccess<T> {

    ObservableNotNull<UIName> getName(T item);
}
