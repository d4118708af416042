// Stand-in for Create (a mod this mod builds on, not served here): only the members this mod calls.
package com.simibubi.create.api.registry;

import java.util.HashMap;
import java.util.Map;

/** Maps a key (a block) to a value that Create looks up for it. */
public final class SimpleRegistry<K, V> {
    private final Map<K, V> values = new HashMap<>();

    private SimpleRegistry() {
    }

    public static <K, V> SimpleRegistry<K, V> create() {
        return new SimpleRegistry<>();
    }

    public void register(K key, V value) {
        values.put(key, value);
    }

    public V get(K key) {
        return values.get(key);
    }
}
