/*
 * Seals and opens versioned AES-GCM records in which a per-record 256-bit data key encrypts the
 * payload and a wrapped copy of that key sits in the header. sealRecord takes an unwrapped data
 * key plus its wrapped form and builds the record. openRecord first unwraps the header key with
 * the vault's wrapping key, then decrypts the payload. Both sides bind the header through the same
 * label-plus-header AAD, so a changed version byte or wrapped key fails the tag check.
 */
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
    /**
     * One SecureRandom created when the class loads and shared through this public static field.
     */
    public static final SecureRandom random = new SecureRandom();

    /**
     * Returns the plaintext with the unwrapped data key and wrapped key; the data key is zeroed
     * here only if a failure occurs after unwrapping, otherwise the caller holds it.
     */
    public static VaultEnvelope.Opened openRecord(VaultKeySource vaultKeys, byte[] record) throws IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        // Malformed input raises SecurityException before any index is used, rather than an array
        // index error.
        if (record == null || record.length < 31 || record[0] != 4) {
            throw new SecurityException("Invalid protected record");
        }

        // The length byte is read unsigned, so the wrapped key may span 0 to 255 bytes; with 60
        // the nonce starts at offset 62 and the ciphertext at 74.
        int keyLength = record[1] & 255;
        int nonceOffset = 2 + keyLength;
        // 30 + keyLength covers the header (2 + keyLength), the 12-byte nonce and the 16-byte tag,
        // so an empty payload passes; with keyLength 60 the record needs at least 90 bytes.
        if (keyLength == 0 || record.length < 30 + keyLength) {
            throw new SecurityException("Invalid protected record");
        }

        byte[] wrappedKey = Arrays.copyOfRange(record, 2, nonceOffset);
        // vaultKeys must be a CredentialResultCallback whose target is an AndroidVault, or these
        // casts throw ClassCastException.
        var callback = (CredentialResultCallback) vaultKeys;
        // A wrapped data key is 60 bytes: a 12-byte nonce, a 32-byte key and a 16-byte tag.
        // sealRecord accepts other lengths, but only 60 opens here.
        if (wrappedKey.length != 60) {
            throw new SecurityException("Invalid protected record");
        }

        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The wrapped key's first 12 bytes are its GCM nonce, and the wrapAad value must match the
        // one used when wrapping or the unwrap fails its tag check.
        cipher.init(Cipher.DECRYPT_MODE, AndroidVault.getWrappingKey((AndroidVault) callback.target, AndroidVault.currentAlias("jalrera.vault.v1"), false), new GCMParameterSpec(128, wrappedKey, 0, 12));
        cipher.updateAAD(AndroidVault.wrapAad());
        // The remaining 48 bytes decrypt to 32 key bytes once the 16-byte tag verifies; a wrong
        // wrapping key or altered bytes throw here before any payload work.
        byte[] dataKey = cipher.doFinal(wrappedKey, 12, wrappedKey.length - 12);

        try {
            // Ensures the unwrapped key is exactly 256 bits before it is used for the payload.
            if (dataKey == null || dataKey.length != 32) {
                throw new SecurityException("Invalid protected record");
            }

            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            // The payload nonce is read in place from the 12 bytes right after the header.
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(dataKey, "AES"), new GCMParameterSpec(128, record, nonceOffset, 12));
            byte[] label = "jalrera.vault.v1".getBytes(StandardCharsets.UTF_8);
            // The AAD is the label, one zero byte, then the whole header. This binds the version
            // and wrapped key to the ciphertext, and it must match sealRecord byte for byte.
            byte[] aad = new byte[label.length + 1 + nonceOffset];
            // The byte at label.length stays zero from array creation and forms the separator;
            // with a 60-byte wrapped key the AAD is 16 + 1 + 62 = 79 bytes.
            System.arraycopy(label, 0, aad, 0, label.length);
            System.arraycopy(record, 0, aad, label.length + 1, nonceOffset);
            aes.updateAAD(aad);
            // Everything after the nonce is ciphertext plus tag; doFinal checks the tag against
            // the AAD and throws AEADBadTagException on mismatch.
            byte[] plaintext = aes.doFinal(record, nonceOffset + 12, record.length - nonceOffset - 12);
            return new VaultEnvelope.Opened(plaintext, dataKey, wrappedKey);
        } catch (Exception e) {
            // Failures after unwrapping wipe the data key before rethrowing so a rejected record
            // leaves no copy of it in this array; the precise rethrow keeps the declared exception
            // types.
            if (dataKey != null) {
                Arrays.fill(dataKey, (byte) 0);
            }
            throw e;
        }
    }

    /**
     * Encrypts the first length bytes of plaintext under dataKey and returns a new array; the data
     * key and wrapped key are not checked against each other here.
     */
    public static byte[] sealRecord(byte[] dataKey, byte[] wrappedKey, byte[] plaintext, int length) throws GeneralSecurityException {
        if (dataKey == null || dataKey.length != 32) {
            throw new IllegalArgumentException("A 256-bit data key is required");
        }
        // The wrapped-key length must fit the single header length byte, hence 1 to 255.
        if (wrappedKey == null || wrappedKey.length == 0 || wrappedKey.length > 255) {
            throw new IllegalArgumentException("Invalid wrapped key");
        }
        // length may be 0, giving a record of only header, nonce and tag; a null plaintext throws
        // NullPointerException on this line.
        if (length < 0 || length > plaintext.length) {
            throw new IllegalArgumentException("Invalid length");
        }
        // The record is built as: header, fresh nonce, then the first length bytes of plaintext
        // encrypted with a tag. For example, a 60-byte wrapped key and length 100 give 62 + 12 +
        // 100 + 16 = 190 bytes.
        byte[] header = new byte[wrappedKey.length + 2];
        header[0] = 4;
        header[1] = (byte) wrappedKey.length;
        System.arraycopy(wrappedKey, 0, header, 2, wrappedKey.length);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(dataKey, "AES"));
        // Initialising without parameters lets the provider choose a fresh random nonce, read back
        // here and stored in the record; any size but 12 would break the layout openRecord reads.
        byte[] nonce = cipher.getIV();
        if (nonce == null || nonce.length != 12) {
            throw new GeneralSecurityException("Unexpected nonce size");
        }
        byte[] label = "jalrera.vault.v1".getBytes(StandardCharsets.UTF_8);
        // Builds the same label, zero byte, header AAD that openRecord rebuilds from the record
        // prefix.
        byte[] aad = new byte[label.length + 1 + header.length];
        System.arraycopy(label, 0, aad, 0, label.length);
        System.arraycopy(header, 0, aad, label.length + 1, header.length);
        cipher.updateAAD(aad);
        // Sized exactly for header, nonce, length bytes of ciphertext and the 16-byte tag.
        byte[] output = new byte[header.length + 12 + length + 16];
        System.arraycopy(header, 0, output, 0, header.length);
        System.arraycopy(nonce, 0, output, header.length, 12);
        int written = cipher.doFinal(plaintext, 0, length, output, header.length + 12);
        // GCM with a 128-bit tag writes length + 16 bytes; any other count would leave the record
        // layout inconsistent, so it is refused.
        if (written != length + 16) {
            throw new GeneralSecurityException("Unexpected ciphertext size");
        }
        return output;
    }
}
