// Stands in for libsignal's BackupAuthCredential; libsignal is native code and not served for this build.
// Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.backups;

import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class BackupAuthCredential {
    public static Object b(BackupAuthCredential credential, GenericServerPublicParams params,
            byte[] randomness) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
