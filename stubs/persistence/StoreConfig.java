// Stands in for datatransport's store limits under a renamed package (glue only): DEFAULT sets no
// limit, so every event is kept and stored inline.
package persistence;

public final class StoreConfig {
    public static final StoreConfig DEFAULT = new StoreConfig(Long.MAX_VALUE, Integer.MAX_VALUE);
    public final long maxStorageBytes;
    public final int maxBlobBytes;

    public StoreConfig(long maxStorageBytes, int maxBlobBytes) {
        this.maxStorageBytes = maxStorageBytes;
        this.maxBlobBytes = maxBlobBytes;
    }
}
