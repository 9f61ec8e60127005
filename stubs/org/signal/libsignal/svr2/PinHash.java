// Stands in for libsignal's PinHash; libsignal is native code and not served for this build. Only the
// library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.svr2;

public final class PinHash {
    public static long a(byte[] pin, String username, byte[] mrenclave) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
