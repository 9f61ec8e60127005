// Stands in for libsignal's ClientZkGroupCipher; libsignal is native code and not served for this build. Only
// the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.groups;

import org.signal.libsignal.protocol.ServiceId;

public final class ClientZkGroupCipher {
    public static Object a(ClientZkGroupCipher cipher, ProfileKeyCiphertext ciphertext, ServiceId.Aci aci) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object b(ClientZkGroupCipher cipher, UuidCiphertext ciphertext) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object c(ClientZkGroupCipher cipher, byte[] blob) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
