// Stands in for libsignal's AvatarUploadCredentialRequestContext; libsignal is native code and not served for
// this build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.avatars;

import java.time.Instant;

import org.signal.libsignal.zkgroup.GenericServerPublicParams;

public final class AvatarUploadCredentialRequestContext {
    public static Object a(AvatarUploadCredentialRequestContext context,
            AvatarUploadCredentialResponse response, Instant now, GenericServerPublicParams params) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
