// Stands in for libsignal's CreateCallLinkCredentialRequestContext, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import org.signal.libsignal.protocol.ServiceId;
import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class CreateCallLinkCredentialRequestContext {
    public static Object b(CreateCallLinkCredentialRequestContext context, CreateCallLinkCredentialResponse response, ServiceId.Aci aci, GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
