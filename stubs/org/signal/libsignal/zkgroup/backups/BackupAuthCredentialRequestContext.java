// Stands in for libsignal's BackupAuthCredentialRequestContext, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.backups;

import java.time.Instant;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class BackupAuthCredentialRequestContext {
    public static Object b(BackupAuthCredentialRequestContext context, BackupAuthCredentialResponse response, Instant now, GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
