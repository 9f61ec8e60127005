/*
 * LruCache that sizes each entry by bitmap allocation bytes or by byte-array length, depending on
 * kind, and zeroes byte arrays when they leave the cache.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.util.LruCache;

import java.util.Arrays;

public final class BitmapByteCache extends LruCache {
    public final int kind; // 0 Bitmap, 1 byte[]

    public BitmapByteCache(int limit, int kind) { super(limit); this.kind = kind; }

    @Override public void entryRemoved(boolean evicted, Object key, Object old, Object replacement) {
        // Wipe byte buffers as they leave the cache.
        if (kind == 1) Arrays.fill((byte[]) old, (byte) 0);
        else super.entryRemoved(evicted, key, old, replacement);
    }

    @Override public final int sizeOf(Object key, Object value) {
        // Both sizes are in bytes, so the constructor's limit is a byte budget.
        if (kind == 0) return ((Bitmap) value).getAllocationByteCount();
        return ((byte[]) value).length;
    }
}
