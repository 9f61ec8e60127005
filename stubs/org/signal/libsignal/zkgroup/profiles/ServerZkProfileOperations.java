// Stands in for libsignal's ServerZkProfileOperations, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.profiles;

import java.time.Instant;
import org.signal.libsignal.zkgroup.groups.GroupPublicParams;

public final class ServerZkProfileOperations {
    public static void c(ServerZkProfileOperations operations, GroupPublicParams params, ProfileKeyCredentialPresentation presentation, Instant now) {
        throw new UnsupportedOperationException("native libsignal");
    }
    public static void d(GroupPublicParams params, ProfileKeyCredentialPresentation presentation, Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
