// Stand-in for the maker's library com.calnolio.base: read-only view of a map
package com.calnolio.base.collection.map;

import java.util.function.BiConsumer;

/**
 * A map that can be read but not changed through this type. It is not Iterable (see IMap).
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public interface RMap<K, V> {

    V get(K key);

    V getOrDefault(K key, V defaultValue);

    int size();

    /** Calls the action for every key and value, in the map's order. */
    void forEach(BiConsumer<? super K, ? super V> action);

    /**
     * A key with its value.
     *
     * @param <K> the key type
     * @param <V> the value type
     */
    interface Entry<K, V> {

        K key();

        V value();
    }
}
