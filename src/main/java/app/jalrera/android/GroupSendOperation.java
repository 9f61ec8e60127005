/*
 * Sends one group message as a SecureVault operation. It serializes the group envelope to JSON and
 * encrypts it with the group session for the snapshot's epoch. It then writes an outbox record for
 * the relay, followed by the local entry and its content. Nothing is caught, so an encryption or
 * storage failure reaches the caller of execute, and execute returns null.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.GroupEnvelope;
import app.jalrera.crypto.ImageCipher;
import app.jalrera.crypto.SecureVault;
import app.jalrera.crypto.SignalGroup;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Encrypts a group message, queues it in the outbox and stores the local entry. */
public final class GroupSendOperation implements SecureVault.Operation {
    public final GroupController controller;
    public final UUID groupId;
    public final GroupChat.Snapshot snapshot;
    public final GroupEnvelope groupEnvelope;
    public final UUID messageId;
    public final ChatEnvelope.Expiry expiry;
    public final long expiresAt;
    public final UUID mediaId;
    public final ImageCipher.EncryptedImage encryptedImage;
    public final ChatEngine.Entry entry;
    public final ChatEnvelope envelope;
    public final byte[] imageBytes;

    public GroupSendOperation(GroupController controller, UUID groupId, GroupChat.Snapshot snapshot, GroupEnvelope groupEnvelope, UUID messageId, ChatEnvelope.Expiry expiry, long expiresAt, UUID mediaId, ImageCipher.EncryptedImage encryptedImage, ChatEngine.Entry entry, ChatEnvelope envelope, byte[] imageBytes) {
        this.controller = controller;
        this.groupId = groupId;
        this.snapshot = snapshot;
        this.groupEnvelope = groupEnvelope;
        this.messageId = messageId;
        this.expiry = expiry;
        this.expiresAt = expiresAt;
        this.mediaId = mediaId;
        this.encryptedImage = encryptedImage;
        this.entry = entry;
        this.envelope = envelope;
        this.imageBytes = imageBytes;
    }

    @Override
    public final Object execute() {
        GroupController controller = this.controller;
        ChatSession session = controller.session;
        // This runs before any group session, key or storage use.
        session.vault.ensureOpen();
        GroupChat.Snapshot snapshot = this.snapshot;
        SignalGroup group = controller.groupSession(groupId, snapshot.epoch());
        byte[] groupKey = controller.groupKey(snapshot);
        Arrays.fill(groupKey, (byte) 0);
        byte[] plaintext = RelayApi.JSON.toJson(groupEnvelope).getBytes(StandardCharsets.UTF_8);
        byte[] ciphertext = null;
        try {
            ciphertext = group.encrypt(plaintext);
        } finally {
            // The JSON plaintext is zeroed in the finally block, so it is wiped whether or not
            // encryption throws.
            Arrays.fill(plaintext, (byte) 0);
        }
        // The message id, not snapshot.epoch(), keys both records: "group-out/<messageId>" and
        // "entry/<messageId>". The send carries both values.
        String outboxKey = "group-out/" + messageId;
        // The send carries the epoch and revision of the same snapshot that picked the group
        // session, plus the expiry's wire form. The image ciphertext is included only when an
        // encrypted image exists, and mediaId is passed as given.
        GroupChat.Send send = new GroupChat.Send(
                messageId, snapshot.epoch(), snapshot.revision(), expiry.wire(), expiresAt, ciphertext, mediaId,
                encryptedImage == null ? null : encryptedImage.ciphertext());
        GroupChat.Outbox outbox = new GroupChat.Outbox(groupId, send);
        // The outbox record is written before the local entry and its content are stored.
        controller.save(outbox, outboxKey);
        ChatEngine.Content entryContent = new ChatEngine.Content(envelope, imageBytes);
        session.saveContent(entry, entryContent);
        controller.save(entry, "entry/" + messageId);
        return null;
    }
}
