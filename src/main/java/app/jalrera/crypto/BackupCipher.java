package app.jalrera.crypto;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The contact backup's cipher. The 32-byte recovery key is shown as 52 Base32 letters and digits;
 * a backup is version 1, a 12-byte nonce, then AES-256-GCM ciphertext bound to the account's user id.
 */
public final class BackupCipher {
    static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    public static byte[] newRecoveryKey() {
        byte[] key = new byte[32];
        ImageCipher.RANDOM.nextBytes(key);
        return key;
    }

    /** The key as shown: 52 characters in groups of four, e.g. "ABCD EFGH ... WXY2". */
    public static String formatRecoveryKey(byte[] key) {
        var text = new StringBuilder();
        int buffer = 0;
        int bits = 0;
        int next = 0;
        for (int i = 0; i < 52; i++) {
            // Five bits per character from the top; the last one is padded with four zero bits.
            if (bits < 5) {
                buffer = (buffer << 8) | (next < 32 ? key[next++] & 255 : 0);
                bits += 8;
            }
            if (i > 0 && i % 4 == 0) {
                text.append(' ');
            }
            text.append(ALPHABET.charAt((buffer >> (bits - 5)) & 31));
            bits -= 5;
        }
        return text.toString();
    }

    /** Spaces, dashes and case are ignored; anything but 52 Base32 characters throws. */
    public static byte[] parseRecoveryKey(String text) {
        String chars = text == null ? "" : text.replaceAll("[\\s-]", "").toUpperCase(Locale.ROOT);
        if (chars.length() != 52) {
            throw new IllegalArgumentException("A recovery key has 52 characters");
        }
        byte[] key = new byte[33];
        int bits = 0;
        int value = 0;
        int out = 0;
        for (int i = 0; i < 52; i++) {
            int digit = ALPHABET.indexOf(chars.charAt(i));
            if (digit < 0) {
                throw new IllegalArgumentException("Invalid recovery key character");
            }
            value = (value << 5) | digit;
            bits += 5;
            if (bits >= 8) {
                key[out++] = (byte) (value >> (bits - 8));
                bits -= 8;
            }
        }
        // 52 characters carry 260 bits: the 4 left over must be zero.
        if ((value & ((1 << bits) - 1)) != 0) {
            throw new IllegalArgumentException("Invalid recovery key");
        }
        return Arrays.copyOf(key, 32);
    }

    public static byte[] seal(byte[] key, UUID userId, byte[] plaintext) throws GeneralSecurityException {
        byte[] nonce = new byte[12];
        ImageCipher.RANDOM.nextBytes(nonce);
        byte[] ciphertext = cipher(Cipher.ENCRYPT_MODE, key, userId, nonce).doFinal(plaintext);
        byte[] sealed = new byte[1 + 12 + ciphertext.length];
        sealed[0] = 1;
        System.arraycopy(nonce, 0, sealed, 1, 12);
        System.arraycopy(ciphertext, 0, sealed, 13, ciphertext.length);
        return sealed;
    }

    public static byte[] open(byte[] key, UUID userId, byte[] sealed) throws GeneralSecurityException {
        if (sealed == null || sealed.length < 1 + 12 + 16 || sealed[0] != 1) {
            throw new GeneralSecurityException("Invalid backup");
        }
        return cipher(Cipher.DECRYPT_MODE, key, userId, Arrays.copyOfRange(sealed, 1, 13)).doFinal(sealed, 13, sealed.length - 13);
    }

    // The AES key is HMAC-SHA256 of a fixed label under the recovery key, so the key itself never
    // encrypts; the user id is the associated data.
    private static Cipher cipher(int mode, byte[] key, UUID userId, byte[] nonce) throws GeneralSecurityException {
        if (key == null || key.length != 32) {
            throw new GeneralSecurityException("Invalid recovery key");
        }
        var mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key, "HmacSHA256"));
        byte[] aesKey = mac.doFinal("jalrera.backup.v1".getBytes(StandardCharsets.UTF_8));
        var cipher = Cipher.getInstance("AES/GCM/NoPadding");
        try {
            cipher.init(mode, new SecretKeySpec(aesKey, "AES"), new GCMParameterSpec(128, nonce));
        } finally {
            Arrays.fill(aesKey, (byte) 0);
        }
        cipher.updateAAD(("jalrera.backup.v1\0" + userId).getBytes(StandardCharsets.UTF_8));
        return cipher;
    }
}
