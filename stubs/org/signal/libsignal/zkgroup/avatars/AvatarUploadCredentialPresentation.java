// Stands in for libsignal's AvatarUploadCredentialPresentation; libsignal is native code and not served for
// this build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.avatars;

import java.time.Instant;

import org.signal.libsignal.zkgroup.GenericServerSecretParams;

public final class AvatarUploadCredentialPresentation {
    public static void a(AvatarUploadCredentialPresentation presentation, Instant now,
            GenericServerSecretParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
