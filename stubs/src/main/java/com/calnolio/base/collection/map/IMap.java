// Stand-in for the maker's library com.calnolio.base: immutable map, iterable over its entries
package com.calnolio.base.collection.map;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Collector;
import java.util.stream.Collectors;

/**
 * An immutable map that keeps the insertion order and iterates over its entries.
 * It implements the raw {@link RMap} on purpose, so that an {@code IMap<String, Data>} can be handed to a
 * parameter of type {@code RMap<String, Data<?>>}.
 *
 * @param <K> the key type
 * @param <V> the value type
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class IMap<K, V> implements RMap, Iterable<RMap.Entry<K, V>> {

    private final Map<K, V> entries;

    private IMap(Map<K, V> entries) {
        this.entries = Collections.unmodifiableMap(entries);
    }

    /**
     * Collects a stream into an IMap with the keys and values the two functions give. The value function
     * may return any type; the values are taken as {@code V}. Duplicate keys throw an IllegalStateException.
     */
    public static <T, K, V> Collector<T, ?, IMap<K, V>> collector(Function<? super T, ? extends K> keyMapper,
                                                                 Function<? super T, ?> valueMapper) {
        return Collectors.collectingAndThen(
                Collectors.<T, K, V, Map<K, V>>toMap(keyMapper, element -> (V) valueMapper.apply(element),
                        (first, second) -> {
                            throw new IllegalStateException("Duplicate key");
                        },
                        LinkedHashMap::new),
                IMap::new);
    }

    @Override
    public Object get(Object key) {
        return entries.get(key);
    }

    @Override
    public Object getOrDefault(Object key, Object defaultValue) {
        return entries.getOrDefault(key, (V) defaultValue);
    }

    @Override
    public int size() {
        return entries.size();
    }

    @Override
    public void forEach(BiConsumer action) {
        entries.forEach(action);
    }

    @Override
    public Iterator<RMap.Entry<K, V>> iterator() {
        return entries.entrySet().stream()
                .map(entry -> (RMap.Entry<K, V>) new SimpleEntry<>(entry.getKey(), entry.getValue()))
                .iterator();
    }

    @Override
    public String toString() {
        return entries.toString();
    }

    private record SimpleEntry<K, V>(K key, V value) implements RMap.Entry<K, V> {
    }
}
