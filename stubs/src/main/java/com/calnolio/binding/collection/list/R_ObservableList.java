// Stand-in for the maker's library com.calnolio.binding: read-only observable list
package com.calnolio.binding.collection.list;

import com.calnolio.base.collection.list.RList;

/**
 * A list whose changes can be observed.
 *
 * @param <E> the element type
 */
public interface R_ObservableList<E> extends RList<E> {

    void addChangeListener(ListChangeListener<E> listener);

    void removeChangeListener(ListChangeListener<E> listener);
}
