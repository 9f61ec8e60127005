// Stands in for libsignal's ScannableFingerprint, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.protocol.fingerprint;

public final class ScannableFingerprint {
    public static Object a(ScannableFingerprint fingerprint, byte[] other) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
