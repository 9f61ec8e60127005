// Stands in for libsignal's HKDF: RFC 5869 key derivation with HMAC-SHA256 and an all-zero salt, on the JDK.
package org.signal.libsignal.protocol.kdf;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class HKDF {
    public static byte[] deriveSecrets(byte[] inputKeyMaterial, byte[] info, int length) {
        try {
            var mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(new byte[32], "HmacSHA256"));
            mac.init(new SecretKeySpec(mac.doFinal(inputKeyMaterial), "HmacSHA256"));
            var output = new byte[length];
            var block = new byte[0];
            // Block n is HMAC(prk, block n-1 | info | n); the output is the blocks cut to length.
            for (int offset = 0, n = 1; offset < length; offset += block.length, n++) {
                mac.update(block);
                mac.update(info);
                mac.update((byte) n);
                block = mac.doFinal();
                System.arraycopy(block, 0, output, offset, Math.min(block.length, length - offset));
            }
            return output;
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
