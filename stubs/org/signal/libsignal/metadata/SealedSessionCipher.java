// Stands in for libsignal's SealedSessionCipher; libsignal is native code and not served for this build. Only
// the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.metadata;

import org.signal.libsignal.internal.NativeHandleGuard;

public final class SealedSessionCipher {
    public static Object a(SealedSessionCipher cipher, NativeHandleGuard first, NativeHandleGuard second) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
