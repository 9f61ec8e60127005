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

    public final ChatSession engine;
    public final ChatEngine.Peer peer;
    public final ChatEnvelope envelope;
    public final Instant sentAt;
    public final UUID entryId;
    public final ChatEnvelope.Expiry expiry;
    public final long counter;
    public final UUID sendId;
    public final ImageCipher.EncryptedImage image;
    public final ChatEngine.Entry entry;
    public final byte[] content;

    public EncryptAndStoreOperation(final ChatSession engine, final ChatEngine.Peer peer, final ChatEnvelope envelope, final Instant sentAt,
                                    final UUID entryId, final ChatEnvelope.Expiry expiry, final long counter, final UUID sendId,
                                    final ImageCipher.EncryptedImage image, final ChatEngine.Entry entry, final byte[] content) {
        this.engine = engine;
        this.peer = peer;
        this.envelope = envelope;
        this.sentAt = sentAt;
        this.entryId = entryId;
        this.expiry = expiry;
        this.counter = counter;
        this.sendId = sendId;
        this.image = image;
        this.entry = entry;
        this.content = content;
    }

    @Override
    public final Object execute() {
        final ChatSession engine = this.engine;
        final ChatEngine.Peer peer = this.peer;
        final ChatEnvelope envelope = this.envelope;
        final Instant sentAt = this.sentAt;
        final UUID entryId = this.entryId;
        final ChatEnvelope.Expiry expiry = this.expiry;
        final long counter = this.counter;
        final UUID sendId = this.sendId;
        final ChatEngine.Entry entry = this.entry;
        // The peer session is ensured before encrypting, because encrypt needs it for this user.
        engine.peerSessions.ensure(peer.userId());
        // The encoded envelope is encrypted with sentAt. The packet's type and ciphertext go into
        // the send record.
        final SignalClient.Packet packet = engine.signal.encrypt(peer.userId(), ChatSession.encode(envelope), sentAt);
        final ChatEngine.Send send = new ChatEngine.Send(entryId, peer.userId(), peer.deviceId(), expiry.wire(), counter, packet.type(), packet.ciphertext(), sendId);
        // The outbox and entry keys share entryId, so the stored records for one message can be
        // found from one id. The image slot is null when there is no image.
        engine.save(new ChatEngine.Outbox(send, image == null ? null : image.ciphertext()), "outbox/" + entryId);
        // Entry and content are stored after the outbox record, in this order.
        engine.save(entry, "entry/" + entryId);
        engine.saveContent(entry, new ChatEngine.Content(envelope, content));
        // No result; the operation runs only for its stored side effects.
        return null;

    }
}
