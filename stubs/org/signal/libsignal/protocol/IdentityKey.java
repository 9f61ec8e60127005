// Stands in for libsignal's IdentityKey: here an X25519 public key in its X.509 encoding, read with the JDK.
package org.signal.libsignal.protocol;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import org.signal.libsignal.internal.NativeHandleGuard;

public final class IdentityKey {
    private final byte[] serialized;
    final PublicKey key;

    /** Throws IllegalArgumentException when the bytes are not an X25519 public key. */
    public IdentityKey(byte[] serialized) {
        this.serialized = serialized.clone();
        try {
            key = KeyFactory.getInstance("X25519", "SunEC").generatePublic(new X509EncodedKeySpec(serialized));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Invalid identity key", e);
        }
    }

    public byte[] serialize() {
        return serialized.clone();
    }

    // Only the library-glue files call this.
    public static Object a(NativeHandleGuard key, NativeHandleGuard otherKey, byte[] signature) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
