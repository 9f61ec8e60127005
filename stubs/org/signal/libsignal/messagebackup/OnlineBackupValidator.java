// Stands in for libsignal's OnlineBackupValidator, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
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
