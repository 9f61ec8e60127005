// Stands in for libsignal's GroupCipher; libsignal is native code and not served for this build. Only the
// library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.protocol.groups;

import java.util.UUID;

import org.signal.libsignal.internal.NativeHandleGuard;

public final class GroupCipher {
    public static Object a(GroupCipher cipher, NativeHandleGuard store, byte[] message) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object b(GroupCipher cipher, NativeHandleGuard store, UUID distributionId,
            byte[] plaintext) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
