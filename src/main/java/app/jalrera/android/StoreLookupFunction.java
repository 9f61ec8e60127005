/*
 * Reads a byte store's string-keyed map in one of two ways, chosen by mode, and calls store.verify
 * with the key and map first in both. Mode 0 returns a copy of one key's bytes. Other modes treat
 * key as a prefix and return every matching name except those under "saved-account/".
 */
package app.jalrera.android;

import java.util.ArrayList;
import java.util.Map;
import java.util.function.Function;

/**
 * {@code Function<Map, T>} with the store and key held in fields
 * instead of captured by a lambda.
 */
public final class StoreLookupFunction
        implements Function<Map<String, byte[]>, Object> {

    public final ByteStore store;

    public final String key;

    public final int mode;

    public StoreLookupFunction(ByteStore store, String key, int mode) {
        this.mode = mode;
        this.store = store;
        this.key = key;
    }

    @Override public Object apply(Map<String, byte[]> map) {
        switch (mode) {
            case 0 -> {
                store.verify(key, map);
                byte[] value = map.get(key);
                // A clone is returned so callers cannot change the map's own array. A missing key
                // gives null.
                return value == null ? null : value.clone();
            }
            default -> {
                String prefix = this.key;
                store.verify(prefix, map);
                ArrayList<String> names = new ArrayList<>();
                // Names come back in the map's iteration order. The exclusion is applied after the
                // prefix test, so no prefix ever returns names under saved-account/.
                for (String name : map.keySet())
                    if (name.startsWith(prefix)
                            && !name.startsWith("saved-account/"))
                        names.add(name);
                return names;
            }
        }
    }
}
