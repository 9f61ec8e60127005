// Stands in for libsignal's CreateCallLinkCredentialRequestContext; libsignal is native code and not served
// for this build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class CreateCallLinkCredentialRequestContext {
    public static Object b(CreateCallLinkCredentialRequestContext context,
            CreateCallLinkCredentialResponse response, ServiceId.Aci aci, GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
