// Stands in for libsignal's AES-256-GCM helpers, on the JDK. A sealed message is header | 12-byte nonce |
// ciphertext with tag, and the header is authenticated as associated data.
package org.signal.libsignal.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Aes256Gcm {
    private static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] seal(byte[] key, byte[] header, byte[] plaintext) {
        var nonce = new byte[12];
        RANDOM.nextBytes(nonce);
        var ciphertext = run(Cipher.ENCRYPT_MODE, key, nonce, header, plaintext);
        var message = Arrays.copyOf(header, header.length + 12 + ciphertext.length);
        System.arraycopy(nonce, 0, message, header.length, 12);
        System.arraycopy(ciphertext, 0, message, header.length + 12, ciphertext.length);
        return message;
    }

    /** Opens message[0, to) as made by seal with a header of headerLength bytes. */
    public static byte[] open(byte[] key, byte[] message, int headerLength, int to) {
        return run(Cipher.DECRYPT_MODE, key, Arrays.copyOfRange(message, headerLength, headerLength + 12),
                Arrays.copyOf(message, headerLength), Arrays.copyOfRange(message, headerLength + 12, to));
    }

    private static byte[] run(int mode, byte[] key, byte[] nonce, byte[] header, byte[] input) {
        try {
            var cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
            cipher.updateAAD(header);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            throw new SecurityException("Message failed to decrypt", e);
        }
    }
}
