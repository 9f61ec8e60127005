// Stands in for libsignal's CallLinkAuthCredentialPresentation; libsignal is native code and not served for
// this build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.calllinks;

import java.time.Instant;

import org.signal.libsignal.zkgroup.GenericServerSecretParams;

public final class CallLinkAuthCredentialPresentation {
    public static void b(CallLinkAuthCredentialPresentation presentation, Instant now,
            GenericServerSecretParams secretParams, CallLinkPublicParams publicParams) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
