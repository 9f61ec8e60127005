// Stands in for libsignal's ServerZkAuthOperations; libsignal is native code and not served for this build.
// Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.auth;

import java.time.Instant;

import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.groups.GroupPublicParams;

public final class ServerZkAuthOperations {
    public static Object a(byte[] randomness, ServiceId.Aci aci, ServiceId.Pni pni, Instant redemptionTime,
            long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void b(GroupPublicParams params, AuthCredentialPresentation presentation, Instant now,
            long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void c(ServerZkAuthOperations operations, GroupPublicParams params,
            AuthCredentialPresentation presentation, Instant now) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object d(byte[] randomness, ServiceId.Aci aci, byte[] pni, Instant redemptionTime,
            long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
