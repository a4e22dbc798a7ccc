// Stand-in for the maker's library com.calnolio.base: something whose elements can be iterated
package com.calnolio.base.collection.iterate;

/**
 * The common supertype of the lists; usable in for-each loops.
 *
 * @param <E> the element type
 */
@FunctionalInterface
public interface ObjectIterable<E> extends Iterable<E> {
}
