package app.jalrera.crypto;

/**
 * The public half of an account's pre-key, which a peer needs to start a session with it: the identity key,
 * the pre-key's id and public key (X.509 X25519), and when the pre-key stops being accepted.
 */
public record PublicBundle(byte[] identityKey, int preKeyId, byte[] preKey, long expiresAt) {
}
