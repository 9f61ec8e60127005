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
    /**
     * Every input is prepared by the caller. run only encrypts and persists.
     */
    public final GroupController owner;
    public final UUID groupId;
    public final GroupChat.Snapshot snapshot;
    public final GroupEnvelope groupEnvelope;
    public final UUID epoch;
    public final ChatEnvelope.Expiry expiry;
    public final long revision;
    public final UUID messageId;
    public final ImageCipher.EncryptedImage encryptedImage;
    public final ChatEngine.Entry entry;
    public final ChatEnvelope envelope;
    public final byte[] content;

    public GroupSendOperation(GroupController owner, UUID groupId, GroupChat.Snapshot snapshot, GroupEnvelope groupEnvelope, UUID epoch, ChatEnvelope.Expiry expiry, long revision, UUID messageId, ImageCipher.EncryptedImage encryptedImage, ChatEngine.Entry entry, ChatEnvelope envelope, byte[] content) {
        this.owner = owner;
        this.groupId = groupId;
        this.snapshot = snapshot;
        this.groupEnvelope = groupEnvelope;
        this.epoch = epoch;
        this.expiry = expiry;
        this.revision = revision;
        this.messageId = messageId;
        this.encryptedImage = encryptedImage;
        this.entry = entry;
        this.envelope = envelope;
        this.content = content;
    }

    @Override
    public final Object execute() {
        GroupController owner = this.owner;
        ChatSession session = owner.session;
        // Checked first, before anything is encrypted or stored.
        session.vault.ensureOpen();
        GroupChat.Snapshot snapshot = this.snapshot;
        SignalGroup group = owner.groupSession(groupId, snapshot.epoch());
        byte[] groupKey = owner.groupKey(snapshot);
        Arrays.fill(groupKey, (byte) 0);
        // The serialized envelope is zeroed in finally, whether or not encryption throws.
        byte[] plaintext = RelayApi.JSON.toJson(groupEnvelope).getBytes(StandardCharsets.UTF_8);
        byte[] ciphertext = null;
        try {
            ciphertext = group.encrypt(plaintext);
        } finally {
            Arrays.fill(plaintext, (byte) 0);
        }
        // The epoch field, not snapshot.epoch(), keys both records: "group-out/<epoch>" and
        // "entry/<epoch>". The send carries both values.
        String outboxKey = "group-out/" + epoch;
        // The image travels only as its ciphertext, or as null when there is no image.
        GroupChat.Send send = new GroupChat.Send(
                epoch, snapshot.epoch(), snapshot.revision(), expiry.wire(), revision, ciphertext, messageId,
                encryptedImage == null ? null : encryptedImage.ciphertext());
        GroupChat.Outbox outbox = new GroupChat.Outbox(groupId, send);
        // The outbox record is stored before the local entry and its content.
        owner.save(outbox, outboxKey);
        ChatEngine.Content entryContent = new ChatEngine.Content(envelope, content);
        session.saveContent(entry, entryContent);
        owner.save(entry, "entry/" + epoch);
        return null;
    }
}
