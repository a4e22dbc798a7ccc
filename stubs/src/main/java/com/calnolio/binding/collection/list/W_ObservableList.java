// Stand-in for the maker's library com.calnolio.binding: mutable observable list
package com.calnolio.binding.collection.list;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.calnolio.base.collection.iterate.ObjectIterable;

import ln.base_binding.bool.R_ObservableBoolean;
import ln.base_binding.bool.W_ObservableBoolean;

/**
 * A mutable list that fires one event per added or removed element: ADDED after the element was added,
 * WILL_REMOVE before and REMOVED after an element is removed. It may be read from any thread
 * (iteration works on a snapshot); changes and events happen on the changing thread.
 *
 * @param <E> the element type
 */
public final class W_ObservableList<E> implements R_ObservableList<E> {

    private final List<E> elements = new CopyOnWriteArrayList<>();
    private final List<ListChangeListener<E>> listeners = new CopyOnWriteArrayList<>();
    private final W_ObservableBoolean empty = W_ObservableBoolean.of(true);

    private W_ObservableList() {
    }

    public static <E> W_ObservableList<E> of() {
        return new W_ObservableList<>();
    }

    public static <E> W_ObservableList<E> ofAll(List<E> elements) {
        W_ObservableList<E> list = new W_ObservableList<>();
        list.elements.addAll(elements);
        list.empty.set(list.elements.isEmpty());
        return list;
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
    public Iterator<E> iterator() {
        return elements.iterator();
    }

    /** A live boolean that tells whether the list is empty. */
    public R_ObservableBoolean legacyObserveIsEmpty() {
        return empty;
    }

    /** Appends the element. */
    public void inject(E element) {
        elements.add(element);
        empty.set(false);
        fire(ListChange.ADDED, elements.size() - 1, null, element);
    }

    /** Appends all elements. */
    public void injectAll(ObjectIterable<? extends E> newElements) {
        newElements.forEach(this::inject);
    }

    /** Removes the first element equal to the object; returns whether one was removed. */
    public boolean remove(Object element) {
        int index = indexOf(element);
        if (index < 0) {
            return false;
        }
        removeAt(index);
        return true;
    }

    /** Removes all elements, the last one first. */
    public void clear() {
        for (int index = elements.size() - 1; index >= 0; index--) {
            removeAt(index);
        }
    }

    private void removeAt(int index) {
        E element = elements.get(index);
        fire(ListChange.WILL_REMOVE, index, element, null);
        elements.remove(index);
        empty.set(elements.isEmpty());
        fire(ListChange.REMOVED, index, element, null);
    }

    @Override
    public void addChangeListener(ListChangeListener<E> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeChangeListener(ListChangeListener<E> listener) {
        listeners.remove(listener);
    }

    private void fire(ListChange change, int index, E removed, E added) {
        for (ListChangeListener<E> listener : listeners) {
            listener.onChange(this, change, index, index + 1, removed, added);
        }
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
