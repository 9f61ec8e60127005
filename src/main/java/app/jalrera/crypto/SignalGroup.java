package app.jalrera.crypto;

import java.util.UUID;

import org.signal.libsignal.protocol.groups.state.SenderKeyRecord;
import org.signal.libsignal.protocol.message.SenderKeyDistributionMessage;

/**
 * Sender-key encryption for one group epoch. The account's own chain and the chains other members
 * distributed are kept in its vault as prefix + userId (the caller's prefix names the epoch).
 */
public final class SignalGroup {
    private final SecureVault vault;
    private final String prefix;
    private final UUID selfId;

    public SignalGroup(SecureVault vault, String prefix, UUID selfId) {
        this.vault = vault;
        this.prefix = prefix;
        this.selfId = selfId;
    }

    /** The own chain's distribution message, which members need before they can read this account's messages. */
    public byte[] distribution() {
        return own().distribution().serialize();
    }

    public byte[] encrypt(byte[] plaintext) {
        var own = own();
        var ciphertext = own.encrypt(plaintext);
        vault.put(prefix + selfId, own.serialize());
        return ciphertext;
    }

    /** Stores a member's chain from its distribution message. */
    public void process(UUID senderId, byte[] distribution) {
        vault.put(prefix + senderId,
                new SenderKeyRecord(new SenderKeyDistributionMessage(distribution)).serialize());
    }

    public byte[] decrypt(UUID senderId, byte[] ciphertext) {
        var stored = vault.get(prefix + senderId);
        if (stored == null) {
            throw new IllegalStateException("No sender key from " + senderId);
        }
        return new SenderKeyRecord(stored).decrypt(ciphertext);
    }

    private SenderKeyRecord own() {
        var stored = vault.get(prefix + selfId);
        if (stored != null) {
            return new SenderKeyRecord(stored);
        }
        var own = SenderKeyRecord.generate();
        vault.put(prefix + selfId, own.serialize());
        return own;
    }

    // The library-glue files call these.
    public static Object encryptOperation(SignalGroup group, byte[] plaintext) {
        return group.encrypt(plaintext);
    }

    public static Object distributionOperation(SignalGroup group) {
        return group.distribution();
    }

    public static Object decryptOperation(SignalGroup group, UUID senderId, byte[] ciphertext) {
        return group.decrypt(senderId, ciphertext);
    }

    public static Object processOperation(SignalGroup group, UUID senderId,
            SenderKeyDistributionMessage message) {
        group.process(senderId, message.serialize());
        return null;
    }
}
