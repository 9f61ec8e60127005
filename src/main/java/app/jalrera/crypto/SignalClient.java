package app.jalrera.crypto;

import java.time.Instant;
import java.util.Arrays;
import java.util.UUID;

import org.signal.libsignal.protocol.IdentityKey;
import org.signal.libsignal.protocol.IdentityKeyPair;
import org.signal.libsignal.protocol.state.SessionRecord;

/**
 * One account's Signal identity, pre-keys and 1:1 sessions, all kept in its vault: "signal-identity",
 * "signal-prekey/<id>", "signal-peer/<userId>" (the verified identity key) and "signal-session/<userId>".
 * Callers run it inside a vault transaction.
 */
public final class SignalClient {
    /** An encrypted 1:1 message; type is SessionRecord.PREKEY_TYPE until the peer has answered. */
    public record Packet(int type, byte[] ciphertext) {
    }

    private final SecureVault vault;
    private final IdentityKeyPair identity;

    private SignalClient(SecureVault vault, IdentityKeyPair identity) {
        this.vault = vault;
        this.identity = identity;
    }

    /** Reads the identity key pair from the vault, making and storing one the first time. */
    public static SignalClient open(SecureVault vault) {
        var stored = vault.get("signal-identity");
        if (stored != null) {
            return new SignalClient(vault, new IdentityKeyPair(stored));
        }
        var identity = IdentityKeyPair.generate();
        vault.put("signal-identity", identity.serialize());
        return new SignalClient(vault, identity);
    }

    public byte[] publicIdentity() {
        return identity.getPublicKey().serialize();
    }

    /** Makes a pre-key, keeps its private half and returns the bundle to publish. The id is start in seconds. */
    public PublicBundle generateFallbackPreKey(Instant start, Instant expiry) {
        var preKey = IdentityKeyPair.generate();
        int id = (int) start.getEpochSecond();
        vault.put("signal-prekey/" + id, preKey.serialize());
        return new PublicBundle(publicIdentity(), id, preKey.getPublicKey().serialize(), expiry.toEpochMilli());
    }

    /** Records the identity key the user verified for a contact; sessions with another key are refused. */
    public void verifyPeer(UUID userId, byte[] identityKey) {
        vault.put("signal-peer/" + userId, new IdentityKey(identityKey).serialize());
    }

    public void forgetPeer(UUID userId) {
        vault.remove("signal-peer/" + userId);
        vault.remove("signal-session/" + userId);
    }

    public boolean hasSession(UUID userId) {
        return session(userId).hasSenderChain(Instant.now());
    }

    /** Starts a session from the peer's bundle, unless the bundle has expired at now. */
    public void process(UUID userId, PublicBundle bundle, Instant now) {
        if (now.toEpochMilli() >= bundle.expiresAt()) {
            throw new SecurityException("Expired pre-key bundle");
        }
        var record = session(userId);
        record.initiate(identity, trusted(userId, bundle.identityKey()), bundle.preKeyId(),
                new IdentityKey(bundle.preKey()), bundle.expiresAt());
        vault.put("signal-session/" + userId, record.serialize());
    }

    public Packet encrypt(UUID userId, byte[] plaintext, Instant sentAt) {
        var record = session(userId);
        if (!record.hasSenderChain(sentAt)) {
            throw new IllegalStateException("No session with " + userId);
        }
        var ciphertext = record.encrypt(identity, plaintext);
        vault.put("signal-session/" + userId, record.serialize());
        return new Packet(ciphertext[0], ciphertext);
    }

    public byte[] decrypt(UUID sender, Packet packet) {
        var record = session(sender);
        var plaintext = record.decrypt(identity, packet.ciphertext(), id -> {
            var preKey = vault.get("signal-prekey/" + id);
            return preKey == null ? null : new IdentityKeyPair(preKey);
        });
        trusted(sender, record.remoteIdentity().serialize());
        vault.put("signal-session/" + sender, record.serialize());
        return plaintext;
    }

    private SessionRecord session(UUID userId) {
        var stored = vault.get("signal-session/" + userId);
        return stored == null ? new SessionRecord() : new SessionRecord(stored);
    }

    private IdentityKey trusted(UUID userId, byte[] identityKey) {
        var verified = vault.get("signal-peer/" + userId);
        if (verified != null && !Arrays.equals(verified, identityKey)) {
            throw new SecurityException("The identity key of " + userId + " has changed");
        }
        return new IdentityKey(identityKey);
    }

    // The library-glue files call these; the last two do not run.
    public static Object processOperation(SignalClient client, UUID userId, PublicBundle bundle, Instant now) {
        client.process(userId, bundle, now);
        return null;
    }

    public static Object encryptOperation(SignalClient client, UUID userId, byte[] plaintext, Instant sentAt) {
        return client.encrypt(userId, plaintext, sentAt);
    }

    public static Object decryptOperation(SignalClient client, Packet packet, UUID sender) {
        return client.decrypt(sender, packet);
    }

    public static Object verifyPeerOperation(SignalClient client, UUID userId, IdentityKey identityKey) {
        client.verifyPeer(userId, identityKey.serialize());
        return null;
    }

    public static Object hasSessionOperation(SignalClient client, UUID userId) {
        return client.hasSession(userId);
    }

    public static Object openOperation(SecureVault vault) {
        return open(vault);
    }

    public static Object callWithVault(SignalClient client, SecureVault vault) {
        throw new UnsupportedOperationException();
    }

    public static Object vaultOperation(SignalClient client, SecureVault vault, byte[] bytes) {
        throw new UnsupportedOperationException();
    }
}
