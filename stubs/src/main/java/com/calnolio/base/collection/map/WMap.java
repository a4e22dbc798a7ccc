// Stand-in for the maker's library com.calnolio.base: mutable map
package com.calnolio.base.collection.map;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;

/**
 * A mutable map that keeps the insertion order; not thread-safe.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
public final class WMap<K, V> implements RMap<K, V> {

    private final Map<K, V> entries = new LinkedHashMap<>();

    private WMap() {
    }

    public static <K, V> WMap<K, V> of() {
        return new WMap<>();
    }

    @Override
    public V get(K key) {
        return entries.get(key);
    }

    @Override
    public V getOrDefault(K key, V defaultValue) {
        return entries.getOrDefault(key, defaultValue);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public void forEach(BiConsumer<? super K, ? super V> action) {
        entries.forEach(action);
    }

    public void clear() {
        entries.clear();
    }

    /** Puts all entries of the other map into this one. */
    public void injectAll(RMap<? extends K, ? extends V> other) {
        other.forEach(entries::put);
    }

    @Override
    public String toString() {
        return entries.toString();
    }
}
