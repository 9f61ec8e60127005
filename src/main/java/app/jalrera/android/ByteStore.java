package app.jalrera.android;

import java.util.Map;
import java.util.function.Function;

/** The vault's records in memory, name to bytes; null while the vault is locked. */
public final class ByteStore {
    public Map<String, byte[]> records;

    /** Runs before every lookup: a lookup made on a map that is no longer the open one fails. */
    public void verify(String name, Map<String, byte[]> map) {
        if (map == null || map != records) {
            throw new IllegalStateException("Vault is locked");
        }
        if (name == null) {
            throw new IllegalArgumentException("Invalid record name");
        }
    }

    public Object read(Function<Map<String, byte[]>, Object> lookup) {
        return lookup.apply(records);
    }
}
