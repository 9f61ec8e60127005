// Stands in for libsignal's HsmEnclaveClient, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.hsmenclave;

import java.io.ByteArrayOutputStream;

public final class HsmEnclaveClient {
    public static Object a(HsmEnclaveClient client) {
        throw new UnsupportedOperationException("native libsignal");
    }
    public static long E(byte[] publicKey, ByteArrayOutputStream out) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
