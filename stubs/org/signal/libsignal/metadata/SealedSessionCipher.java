// Stands in for libsignal's SealedSessionCipher, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.metadata;

import org.signal.libsignal.internal.NativeHandleGuard;

public final class SealedSessionCipher {
    public static Object a(SealedSessionCipher cipher, NativeHandleGuard first, NativeHandleGuard second) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
