// Stands in for libsignal's BackupAuthCredentialRequestContext; libsignal is native code and not served for
// this build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.backups;

import java.time.Instant;

import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class BackupAuthCredentialRequestContext {
    public static Object b(BackupAuthCredentialRequestContext context, BackupAuthCredentialResponse response,
            Instant now, GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
