// Stands in for libsignal's GroupCipher, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.protocol.groups;

import java.util.UUID;
import org.signal.libsignal.internal.NativeHandleGuard;

public final class GroupCipher {
    public static Object a(GroupCipher cipher, NativeHandleGuard store, byte[] message) {
        throw new UnsupportedOperationException("native libsignal");
    }
    public static Object b(GroupCipher cipher, NativeHandleGuard store, UUID distributionId, byte[] plaintext) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
