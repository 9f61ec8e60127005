package app.jalrera.crypto;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/**
 * The plaintext of a group message, sealed with the group's sender key. Its message is addressed to
 * the group: recipientId is the group id and recipientDeviceId the epoch.
 */
public record GroupEnvelope(UUID groupId, UUID epoch, ChatEnvelope message) {

    public void verify(UUID groupId, UUID epoch, UUID id, UUID senderId, UUID senderDeviceId,
            ChatEnvelope.Expiry expiry, long expiresAt, UUID mediaId, Instant now) {
        if (!Objects.equals(this.groupId, groupId) || !Objects.equals(this.epoch, epoch) || message == null) {
            throw new SecurityException("Invalid group envelope");
        }
        message.verify(id, senderId, senderDeviceId, groupId, epoch, expiry, expiresAt, mediaId, now);
    }
}
