// Stand-in for the maker's library com.calnolio.binding: listener for list changes
package com.calnolio.binding.collection.list;

/**
 * Called once per added or removed element.
 *
 * @param <E> the element type
 */
@FunctionalInterface
public interface ListChangeListener<E> {

    /**
     * @param list      the changed list
     * @param change    the kind of change
     * @param fromIndex the index of the element
     * @param toIndex   {@code fromIndex + 1}
     * @param removed   the removed element (WILL_REMOVE, REMOVED), else null
     * @param added     the added element (ADDED), else null
     */
    void onChange(R_ObservableList<E> list, ListChange change, int fromIndex, int toIndex, E removed, E added);
}
