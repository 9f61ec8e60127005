/*
 * Holds every value one outgoing message needs. When executed, it turns them into three stored
 * records that all share the entry id. The peer's session is ensured before encryption, and the
 * encrypted packet feeds the send record inside the outbox record. The entry and its plaintext
 * content are saved after the outbox record, and execute returns null.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.ImageCipher;
import app.jalrera.crypto.SecureVault;
import app.jalrera.crypto.SignalClient;

import java.time.Instant;
import java.util.UUID;

// Encrypts an outgoing message for the peer and stores the outbox record (with the image ciphertext, if any),
// the history entry and its content.

public final class EncryptAndStoreOperation implements SecureVault.Operation
{

    public final ChatSession session;
    public final ChatEngine.Peer peer;
    public final ChatEnvelope envelope;
    public final Instant sentAt;
    public final UUID entryId;
    public final ChatEnvelope.Expiry expiry;
    public final long expiresAt;
    public final UUID mediaId;
    /**
     * May be null; the outbox record then carries a null image ciphertext in place of the
     * encrypted bytes.
     */
    public final ImageCipher.EncryptedImage encryptedImage;
    public final ChatEngine.Entry entry;
    /**
     * Plaintext image bytes; they are stored with the entry's content, while the outbox gets only
     * the ciphertext from encryptedImage.
     */
    public final byte[] imageBytes;

    public EncryptAndStoreOperation(final ChatSession session, final ChatEngine.Peer peer, final ChatEnvelope envelope, final Instant sentAt,
                                    final UUID entryId, final ChatEnvelope.Expiry expiry, final long expiresAt, final UUID mediaId,
                                    final ImageCipher.EncryptedImage encryptedImage, final ChatEngine.Entry entry, final byte[] imageBytes) {
        this.session = session;
        this.peer = peer;
        this.envelope = envelope;
        this.sentAt = sentAt;
        this.entryId = entryId;
        this.expiry = expiry;
        this.expiresAt = expiresAt;
        this.mediaId = mediaId;
        this.encryptedImage = encryptedImage;
        this.entry = entry;
        this.imageBytes = imageBytes;
    }

    @Override
    public final Object execute() {
        final ChatSession session = this.session;
        final ChatEngine.Peer peer = this.peer;
        final ChatEnvelope envelope = this.envelope;
        final Instant sentAt = this.sentAt;
        final UUID entryId = this.entryId;
        final ChatEnvelope.Expiry expiry = this.expiry;
        final long expiresAt = this.expiresAt;
        final UUID mediaId = this.mediaId;
        final ChatEngine.Entry entry = this.entry;
        // Runs before encrypt for the same peer user id, so the signal client works with a session
        // set up for that peer.
        session.peerSessions.ensure(peer.userId());
        // The envelope is serialized with ChatSession.encode and encrypted with the send time. The
        // packet's type and ciphertext then become part of the send record below.
        final SignalClient.Packet packet = session.signal.encrypt(peer.userId(), ChatSession.encode(envelope), sentAt);
        final ChatEngine.Send send = new ChatEngine.Send(entryId, peer.userId(), peer.deviceId(), expiry.wire(), expiresAt, packet.type(), packet.ciphertext(), mediaId);
        // Outbox and entry records are keyed by a path prefix plus the entry id, so both records
        // for one message share that id and a repeat run targets the same keys.
        session.save(new ChatEngine.Outbox(send, encryptedImage == null ? null : encryptedImage.ciphertext()), "outbox/" + entryId);
        session.save(entry, "entry/" + entryId);
        // The content pairs the original envelope with the plaintext image bytes, so it holds what
        // the outbox record holds only in encrypted form.
        session.saveContent(entry, new ChatEngine.Content(envelope, imageBytes));
        return null;

    }
}
