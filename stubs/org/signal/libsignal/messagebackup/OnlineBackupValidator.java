// Stands in for libsignal's OnlineBackupValidator; libsignal is native code and not served for this build.
// Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.messagebackup;

public final class OnlineBackupValidator {
    public static void a(OnlineBackupValidator validator, byte[] frame) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void f(OnlineBackupValidator validator) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static long p(byte[] backupKey, MessageBackup.Purpose purpose) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
