// Stands in for libsignal's CallLinkAuthCredentialResponse; libsignal is native code and not served for this
// build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import java.time.Instant;

import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class CallLinkAuthCredentialResponse {
    public static Object a(CallLinkAuthCredentialResponse response, ServiceId.Aci aci, Instant now,
            GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
