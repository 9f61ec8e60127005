package app.jalrera.android;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

// Record layout: version byte (4), wrapped-key length, wrapped key, 12-byte nonce, ciphertext with 16-byte tag.
public abstract class VaultCrypto {
    public static final SecureRandom random = new SecureRandom();

    public static VaultEnvelope.Opened openRecord(Tag ssoState, byte[] sing) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // 31 bytes is the smallest possible record: 2 header bytes, at least 1 wrapped-key byte, a
        // 12-byte nonce and a 16-byte tag.
        if (sing == null || sing.length < 31 || sing[0] != 4) {
            throw new SecurityException("Invalid protected record");
        }

        int keyLength = sing[1] & 255;
        int nonceOffset = 2 + keyLength;
        // A length byte of 0 is rejected. The record must hold 2 + keyLength + 12 + 16 bytes, so
        // the ciphertext is at least the tag.
        if (keyLength == 0 || sing.length < 30 + keyLength) {
            throw new SecurityException("Invalid protected record");
        }

        byte[] kmac = Arrays.copyOfRange(sing, 2, nonceOffset);
        var callback = (CredentialResultCallback) ssoState;
        // A wrapped data key is 60 bytes: a 12-byte nonce, a 32-byte key and a 16-byte tag.
        // wrapKey accepts other lengths, but only 60 opens here.
        if (kmac.length != 60) {
            throw new SecurityException("Invalid protected record");
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The data key is unwrapped with the keystore wrapping key. The first 12 bytes of the blob
        // are its nonce.
        cipher.init(Cipher.DECRYPT_MODE, AndroidVault.getWrappingKey((AndroidVault) callback.target, AndroidVault.currentAlias("jalrera.vault.v1"), false), new GCMParameterSpec(128, kmac, 0, 12));
        cipher.updateAAD(AndroidVault.wrapAad());
        byte[] wrappedKey = cipher.doFinal(kmac, 12, kmac.length - 12);

        try {
            if (wrappedKey == null || wrappedKey.length != 32) {
                throw new SecurityException("Invalid protected record");
            }

            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(wrappedKey, "AES"), new GCMParameterSpec(128, sing, nonceOffset, 12));
            byte[] label = "jalrera.vault.v1".getBytes(StandardCharsets.UTF_8);
            // The AAD is the label, one zero byte, then the whole header. This binds the version
            // and wrapped key to the ciphertext, and it must match wrapKey byte for byte.
            byte[] aad = new byte[label.length + 1 + nonceOffset];
            System.arraycopy(label, 0, aad, 0, label.length);
            System.arraycopy(sing, 0, aad, label.length + 1, nonceOffset);
            aes.updateAAD(aad);
            byte[] hmacKey = aes.doFinal(sing, nonceOffset + 12, sing.length - nonceOffset - 12);
            return new VaultEnvelope.Opened(hmacKey, wrappedKey, kmac);
        } catch (Exception e) {
            if (wrappedKey != null) {
                Arrays.fill(wrappedKey, (byte) 0);
            }
            throw e;
        }
    }

    public static byte[] wrapKey(byte[] wrappedKey, byte[] kmac, byte[] bytes, int offset) throws GeneralSecurityException {
        if (wrappedKey == null || wrappedKey.length != 32) {
            throw new IllegalArgumentException("A 256-bit data key is required");
        }
        // The length has to fit in the single header length byte.
        if (kmac == null || kmac.length == 0 || kmac.length > 255) {
            throw new IllegalArgumentException("Invalid wrapped key");
        }
        if (offset < 0 || offset > bytes.length) {
            throw new IllegalArgumentException("Invalid length");
        }
        // The record is built as: header, fresh nonce, then the first offset bytes of bytes
        // encrypted with a tag. For example, a 60-byte wrapped key and offset 100 give 62 + 12 +
        // 100 + 16 = 190 bytes.
        byte[] sing = new byte[kmac.length + 2];
        sing[0] = 4;
        sing[1] = (byte) kmac.length;
        System.arraycopy(kmac, 0, sing, 2, kmac.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // No IV is passed, so the provider generates a random nonce. It is read back and stored in
        // the record.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(wrappedKey, "AES"));
        byte[] nonce = cipher.getIV();
        if (nonce == null || nonce.length != 12) {
            throw new GeneralSecurityException("Unexpected nonce size");
        }
        byte[] label = "jalrera.vault.v1".getBytes(StandardCharsets.UTF_8);
        byte[] aad = new byte[label.length + 1 + sing.length];
        System.arraycopy(label, 0, aad, 0, label.length);
        System.arraycopy(sing, 0, aad, label.length + 1, sing.length);
        cipher.updateAAD(aad);
        byte[] output = new byte[sing.length + 12 + offset + 16];
        System.arraycopy(sing, 0, output, 0, sing.length);
        System.arraycopy(nonce, 0, output, sing.length, 12);
        int written = cipher.doFinal(bytes, 0, offset, output, sing.length + 12);
        if (written != offset + 16) {
            throw new GeneralSecurityException("Unexpected ciphertext size");
        }
        return output;
    }
}
