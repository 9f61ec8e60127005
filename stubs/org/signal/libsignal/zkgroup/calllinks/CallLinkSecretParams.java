// Stands in for libsignal's CallLinkSecretParams; libsignal is native code and not served for this build.
// Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import org.signal.libsignal.zkgroup.groups.UuidCiphertext;

public final class CallLinkSecretParams {
    public static Object a(CallLinkSecretParams params, UuidCiphertext ciphertext) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
