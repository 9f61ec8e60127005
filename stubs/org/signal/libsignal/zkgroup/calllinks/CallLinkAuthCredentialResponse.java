// Stands in for libsignal's CallLinkAuthCredentialResponse, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import java.time.Instant;
import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class CallLinkAuthCredentialResponse {
    public static Object a(CallLinkAuthCredentialResponse response, ServiceId.Aci aci, Instant now, GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
