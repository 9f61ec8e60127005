// Stands in for libsignal's IdentityKeyPair: an X25519 key pair made and used with the JDK. Pre-keys and
// the one-time base keys of sessions are pairs of the same kind.
package org.signal.libsignal.protocol;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.KeyAgreement;

import org.signal.libsignal.internal.NativeHandleGuard;

public final class IdentityKeyPair {
    private final IdentityKey publicKey;
    private final PrivateKey privateKey;

    private IdentityKeyPair(IdentityKey publicKey, PrivateKey privateKey) {
        this.publicKey = publicKey;
        this.privateKey = privateKey;
    }

    public static IdentityKeyPair generate() {
        try {
            var pair = KeyPairGenerator.getInstance("X25519", "SunEC").generateKeyPair();
            return new IdentityKeyPair(new IdentityKey(pair.getPublic().getEncoded()), pair.getPrivate());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads what serialize wrote: the public key's length in one byte, the public key, the PKCS#8 private key. */
    public IdentityKeyPair(byte[] serialized) {
        int length = serialized[0] & 0xff;
        publicKey = new IdentityKey(Arrays.copyOfRange(serialized, 1, 1 + length));
        try {
            privateKey = KeyFactory.getInstance("X25519", "SunEC").generatePrivate(
                    new PKCS8EncodedKeySpec(Arrays.copyOfRange(serialized, 1 + length, serialized.length)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("Invalid key pair", e);
        }
    }

    public byte[] serialize() {
        var pub = publicKey.serialize();
        var priv = privateKey.getEncoded();
        var serialized = new byte[1 + pub.length + priv.length];
        serialized[0] = (byte) pub.length;
        System.arraycopy(pub, 0, serialized, 1, pub.length);
        System.arraycopy(priv, 0, serialized, 1 + pub.length, priv.length);
        return serialized;
    }

    public IdentityKey getPublicKey() {
        return publicKey;
    }

    /** The X25519 shared secret of this pair's private key and another public key (32 bytes). */
    public byte[] agree(IdentityKey other) {
        try {
            var agreement = KeyAgreement.getInstance("X25519", "SunEC");
            agreement.init(privateKey);
            agreement.doPhase(other.key, true);
            return agreement.generateSecret();
        } catch (GeneralSecurityException e) {
            throw new SecurityException(e);
        }
    }

    // Only the library-glue files call this.
    public static Object a(NativeHandleGuard publicKey, NativeHandleGuard privateKey, NativeHandleGuard other) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
