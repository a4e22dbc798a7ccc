// Stand-in for the maker's library com.calnolio.binding: immutable observable list
package com.calnolio.binding.collection.list;

import com.calnolio.base.collection.list.IList;

/**
 * An observable list that never changes, so it never fires.
 *
 * @param <E> the element type
 */
public final class I_ObservableList<E> implements R_ObservableList<E> {

    private final IList<E> elements;

    private I_ObservableList(IList<E> elements) {
        this.elements = elements;
    }

    @SafeVarargs
    public static <E> I_ObservableList<E> ofAll(E... elements) {
        return new I_ObservableList<>(IList.of(elements));
    }

    public static <E> I_ObservableList<E> ofAll(IList<E> elements) {
        return new I_ObservableList<>(elements);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    @Override
    public void addChangeListener(ListChangeListener<E> listener) {
        // never changes
    }

    @Override
    public void removeChangeListener(ListChangeListener<E> listener) {
        // never changes
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
