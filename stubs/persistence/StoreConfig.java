// Stands in for datatransport's EventStoreConfig under a renamed package (glue only): DEFAULT has
// datatransport's limits (10 MiB store, 80 KiB inline payload).
package persistence;

public final class StoreConfig {
    public static final StoreConfig DEFAULT = new StoreConfig(10 * 1024 * 1024L, 80 * 1024);
    public final long maxStorageBytes;
    public final int maxBlobBytes;

    public StoreConfig(long maxStorageBytes, int maxBlobBytes) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
    }
}
