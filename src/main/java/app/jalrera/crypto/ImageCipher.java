/*
 * Encrypts and decrypts image bytes with AES-256-GCM. encrypt draws a fresh 32-byte key and
 * 12-byte nonce for every image, and decrypt takes them back from the caller. Both build their
 * Cipher through cipher, which binds the media id as associated data, so a ciphertext opens only
 * with the same media id, key and nonce.
 */
package app.jalrera.crypto;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** Media encryption: each image gets its own AES-256-GCM key, bound to its media id. */
public final class ImageCipher {
    /**
     * BackupCipher also uses this generator for its recovery keys and nonces.
     */
    static final SecureRandom RANDOM = new SecureRandom();

    /** The ciphertext goes to the relay as media; key and nonce go inside the sealed envelope. */
    public record EncryptedImage(byte[] ciphertext, byte[] key, byte[] nonce) {
    }

    /**
     * The ciphertext is 16 bytes longer than the image because of the 128-bit tag.
     */
    public static EncryptedImage encrypt(UUID mediaId, byte[] image) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        byte[] key = new byte[32];
        byte[] nonce = new byte[12];
        RANDOM.nextBytes(key);
        RANDOM.nextBytes(nonce);
        return new EncryptedImage(cipher(Cipher.ENCRYPT_MODE, mediaId, key, nonce).doFinal(image), key, nonce);
    }

    public static byte[] decrypt(UUID mediaId, byte[] ciphertext, byte[] key, byte[] nonce) throws GeneralSecurityException {
        // A wrong but well-formed key, a different media id or altered bytes pass this check and
        // fail the tag check in doFinal.
        if (key == null || key.length != 32 || nonce == null || nonce.length != 12) {
            throw new GeneralSecurityException("Invalid image key");
        }
        return cipher(Cipher.DECRYPT_MODE, mediaId, key, nonce).doFinal(ciphertext);
    }

    private static Cipher cipher(int mode, UUID mediaId, byte[] key, byte[] nonce) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        var cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, nonce));
        // Associated data must be added after init and before doFinal.
        cipher.updateAAD(("jalrera.image.v1\0" + mediaId).getBytes(StandardCharsets.UTF_8));
        return cipher;
    }
}
