// Stands in for libsignal's PinHash, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.svr2;

public final class PinHash {
    public static long a(byte[] pin, String username, byte[] mrenclave) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
