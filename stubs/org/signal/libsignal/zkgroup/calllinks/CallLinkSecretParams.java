// Stands in for libsignal's CallLinkSecretParams, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import org.signal.libsignal.zkgroup.groups.UuidCiphertext;

public final class CallLinkSecretParams {
    public static Object a(CallLinkSecretParams params, UuidCiphertext ciphertext) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
