package app.jalrera.android;

/** What opening a vault record gives (see VaultCrypto). */
public final class VaultEnvelope {
    /** The record's plaintext, its 32-byte data key, and that key as wrapped by the keystore. */
    public record Opened(byte[] plaintext, byte[] dataKey, byte[] wrappedKey) {
    }
}
