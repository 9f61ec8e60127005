// Stands in for libsignal's ScannableFingerprint; libsignal is native code and not served for this build.
// Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.protocol.fingerprint;

public final class ScannableFingerprint {
    public static Object a(ScannableFingerprint fingerprint, byte[] other) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
