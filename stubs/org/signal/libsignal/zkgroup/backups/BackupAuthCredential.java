// Stands in for libsignal's BackupAuthCredential, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.backups;

import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class BackupAuthCredential {
    public static Object b(BackupAuthCredential credential, GenericServerPublicParams params, byte[] randomness) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
