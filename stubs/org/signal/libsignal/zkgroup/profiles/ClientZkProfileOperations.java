// Stands in for libsignal's ClientZkProfileOperations, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.profiles;

import java.time.Instant;

public final class ClientZkProfileOperations {
    public static Object c(ClientZkProfileOperations operations, ProfileKeyCredentialRequestContext context, ExpiringProfileKeyCredentialResponse response, Instant now) {
        throw new UnsupportedOperationException("native libsignal");
    }
    public static Object d(ProfileKeyCredentialRequestContext context, ExpiringProfileKeyCredentialResponse response, Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
