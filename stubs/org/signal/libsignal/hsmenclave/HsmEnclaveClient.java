// Stands in for libsignal's HsmEnclaveClient; libsignal is native code and not served for this build. Only
// the library-glue files call it, so its members are plain and refuse to run.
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
