// Stand-in for the maker's library com.calnolio.base: mutable list
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.calnolio.base.collection.iterate.ObjectIterable;

/**
 * A mutable list; not thread-safe.
 *
 * @param <E> the element type
 */
public final class WList<E> implements RList<E> {

    private final List<E> elements = new ArrayList<>();

    private WList() {
    }

    public static <E> WList<E> of() {
        return new WList<>();
    }

    public static <E> WList<E> ofAll(ObjectIterable<? extends E> elements) {
        WList<E> list = new WList<>();
        list.injectAll(elements);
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

    public void clear() {
        elements.clear();
    }

    /** Appends all elements. */
    public void injectAll(ObjectIterable<? extends E> newElements) {
        newElements.forEach(elements::add);
    }

    /** Removes the elements that match the predicate; returns this list. */
    public WList<E> extractIf(Predicate<? super E> predicate) {
        elements.removeIf(predicate);
        return this;
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
