// Stands in for libsignal's ServerZkProfileOperations; libsignal is native code and not served for this
// build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.profiles;

import java.time.Instant;

import org.signal.libsignal.zkgroup.groups.GroupPublicParams;

public final class ServerZkProfileOperations {
    public static void c(ServerZkProfileOperations operations, GroupPublicParams params,
            ProfileKeyCredentialPresentation presentation, Instant now) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void d(GroupPublicParams params, ProfileKeyCredentialPresentation presentation,
            Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
