package app.jalrera.crypto;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/** The sealed body of a profile-photo packet: a request for, an update of, or a revoke of a photo. */
public record ProfileEnvelope(UUID id, UUID senderId, UUID senderDeviceId, UUID recipientId, UUID recipientDeviceId,
        long expiresAt, Action action, UUID requestId, long revision, byte[] photo) {

    public enum Action {
        REQUEST,
        UPDATE,
        REVOKE
    }

    /**
     * Throws SecurityException unless the envelope names this packet, its sender device, us as
     * recipient and the relay's expiry, is still live, and only an update carries a photo.
     */
    public void verify(UUID packetId, UUID sender, UUID senderDevice, UUID selfId, UUID selfDevice, long expiresAt,
            Instant now) {
        if (!Objects.equals(id, packetId) || !Objects.equals(senderId, sender)
                || !Objects.equals(senderDeviceId, senderDevice) || !Objects.equals(recipientId, selfId)
                || !Objects.equals(recipientDeviceId, selfDevice) || this.expiresAt != expiresAt
                || action == null || requestId == null || revision < 0
                || photo != null && (action != Action.UPDATE || photo.length > 32 * 1024)) {
            throw new SecurityException("Invalid profile envelope");
        }
        if (expiresAt <= now.toEpochMilli()) {
            throw new SecurityException("Profile packet expired");
        }
    }
}
