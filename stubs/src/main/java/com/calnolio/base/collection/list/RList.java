// Stand-in for the maker's library com.calnolio.base: read-only view of a list
package com.calnolio.base.collection.list;

import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Objects;

import com.calnolio.base.collection.iterate.ObjectIterable;

/**
 * A list that can be read but not changed through this type.
 *
 * @param <E> the element type
 */
public interface RList<E> extends ObjectIterable<E> {

    int size();

    E get(int index);

    default boolean isEmpty() {
        return size() == 0;
    }

    /** The index of the first element equal to the object, or -1. */
    default int indexOf(Object element) {
        for (int i = 0; i < size(); i++) {
            if (Objects.equals(get(i), element)) {
                return i;
            }
        }
        return -1;
    }

    default boolean contains(Object element) {
        return indexOf(element) >= 0;
    }

    @Override
    default Iterator<E> iterator() {
        return new Iterator<>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < size();
            }

            @Override
            public E next() {
                if (!hasNext()) {
                    throw new NoSuchElementException();
                }
                return get(next++);
            }
        };
    }
}
