// Stand-in for the maker's library com.calnolio.base: immutable list
package com.calnolio.base.collection.list;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collector;
import java.util.stream.Collectors;

import com.calnolio.base.collection.iterate.ObjectIterable;

/**
 * An immutable list.
 *
 * @param <E> the element type
 */
public final class IList<E> implements RList<E> {

    private static final IList<?> EMPTY = new IList<>(List.of());

    private final List<E> elements;

    private IList(List<E> elements) {
        this.elements = elements;
    }

    @SuppressWarnings("unchecked")
    public static <E> IList<E> of() {
        return (IList<E>) EMPTY;
    }

    @SafeVarargs
    public static <E> IList<E> of(E... elements) {
        return new IList<>(List.copyOf(Arrays.asList(elements)));
    }

    /** A copy of the elements. */
    public static <E> IList<E> ofAll(ObjectIterable<? extends E> elements) {
        List<E> copy = new ArrayList<>();
        elements.forEach(copy::add);
        return new IList<>(copy);
    }

    /** Collects a stream into an IList. */
    public static <E> Collector<E, ?, IList<E>> collector() {
        return Collectors.collectingAndThen(Collectors.toList(), IList::new);
    }

    @Override
    public int size() {
        return elements.size();
    }

    @Override
    public E get(int index) {
        return elements.get(index);
    }

    public IList<E> filter(Predicate<? super E> predicate) {
        return elements.stream().filter(predicate).collect(collector());
    }

    public IList<E> sorted(Comparator<? super E> comparator) {
        return elements.stream().sorted(comparator).collect(collector());
    }

    public E firstOrNull() {
        return elements.isEmpty() ? null : elements.get(0);
    }

    public boolean anyMatch(Predicate<? super E> predicate) {
        return elements.stream().anyMatch(predicate);
    }

    public <R, A> R collect(Collector<? super E, A, R> collector) {
        return elements.stream().collect(collector);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof IList && ((IList<?>) other).elements.equals(elements);
    }

    @Override
    public int hashCode() {
        return elements.hashCode();
    }

    @Override
    public String toString() {
        return elements.toString();
    }
}
