// Stands in for libsignal's ClientZkProfileOperations; libsignal is native code and not served for this
// build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.profiles;

import java.time.Instant;

public final class ClientZkProfileOperations {
    public static Object c(ClientZkProfileOperations operations, ProfileKeyCredentialRequestContext context,
            ExpiringProfileKeyCredentialResponse response, Instant now) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object d(ProfileKeyCredentialRequestContext context,
            ExpiringProfileKeyCredentialResponse response, Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
