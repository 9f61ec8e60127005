/*
 * Byte output stream that grows its own buffer so no stale copy of the written bytes is left
 * behind. Each write first calls ensureCapacity, which copies into a larger array and zeroes the
 * old one, so the base class never needs to reallocate.
 */
package app.jalrera.android;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class SecureByteBuffer extends ByteArrayOutputStream {

    /**
     * Returns the internal array, not a copy. Only the first size() bytes hold written data, and
     * the contents are zeroed by later growth or by wipe.
     */
    public byte[] getBuffer() {
        return this.buf;
    }

    @Override
    public synchronized void write(int value) {
        ensureCapacity(1);
        super.write(value);
    }

    @Override
    public synchronized void write(byte[] bytes, int offset, int length) {
        ensureCapacity(length);
        super.write(bytes, offset, length);
    }

    // Grows the buffer itself so the old contents can be wiped.
    public void ensureCapacity(int extra) {
        if (this.count + extra > this.buf.length) {
            byte[] oldBuffer = this.buf;
            // Grows to the larger of the needed size and 1.5 times the current length. For
            // example, length 16, count 14 and extra 5 give max(19, 24) = 24; a zero-sized buffer
            // still grows to exactly the needed size.
            byte[] grown = new byte[Math.max(this.count + extra, oldBuffer.length + (oldBuffer.length >> 1))];
            System.arraycopy(this.buf, 0, grown, 0, this.count);
            Arrays.fill(this.buf, (byte) 0);
            this.buf = grown;
        }
    }

    /**
     * Zeroes the whole array but leaves count unchanged, so size() still reports the old length.
     */
    public void wipe() {
        Arrays.fill(this.buf, (byte) 0);
    }

    public SecureByteBuffer(int size) {
        super(size);
    }
}
