// Stand-in for the maker's library com.calnolio.base: conversions to and from JDK collections
package com.calnolio.base.collection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.calnolio.base.collection.iterate.ObjectIterable;
import com.calnolio.base.collection.list.RList;

/**
 * Bridges between the JDK collections and the maker's collections.
 */
public final class JdkCollectionBridge {

    private JdkCollectionBridge() {
    }

    /** A live iterable view of the collection. (The name's spelling is the library's.) */
    public static <E> ObjectIterable<E> asYdkObjectIterable(Collection<E> collection) {
        return collection::iterator;
    }

    /** A snapshot of the list as a mutable JDK list. */
    public static <E> List<E> asJdkList(RList<E> list) {
        List<E> copy = new ArrayList<>(list.size());
        list.forEach(copy::add);
        return copy;
    }
}
