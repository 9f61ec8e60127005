package app.jalrera.crypto;

import java.time.Instant;
import java.util.Objects;
import java.util.UUID;

/**
 * The sealed body of a one-to-one message, sent as JSON inside a Signal message. It repeats what
 * the relay says about the message (ids, devices, expiry, media id), so verify can hold the relay's
 * copy to the sender's. kind is null for content and names the action of a control message.
 */
public record ChatEnvelope(UUID id, UUID senderId, UUID senderDeviceId, UUID recipientId, UUID recipientDeviceId,
        Expiry expiry, long sentAt, long expiresAt, String kind, Action action, String text, Image image,
        UUID mediaId, Reference reference) {

    /** How long a message lives. The relay sees only wire(): a view-once message goes as ONE_DAY. */
    public enum Expiry {
        FIVE_MINUTES(300_000L),
        ONE_HOUR(3_600_000L),
        ONE_DAY(86_400_000L),
        ONE_WEEK(604_800_000L),
        VIEW_ONCE(86_400_000L);

        public final long milliseconds;

        Expiry(long milliseconds) {
            this.milliseconds = milliseconds;
        }

        public Expiry wire() {
            return this == VIEW_ONCE ? ONE_DAY : this;
        }

        /**
         * The expiry the sender chose, from the relay's wire expiry and the sealed times. A view-once
         * sender seals expiresAt equal to sentAt; any other message seals sentAt plus the lifetime.
         */
        public static Expiry received(Expiry wire, long sentAt, long expiresAt) {
            if (wire == ONE_DAY && expiresAt == sentAt) {
                return VIEW_ONCE;
            }
            if (wire == null || wire == VIEW_ONCE || expiresAt - sentAt != wire.milliseconds) {
                throw new SecurityException("Message expiry does not match");
            }
            return wire;
        }
    }

    /** A reply's pointer to the message it answers, with the quoted text. */
    public record Reference(UUID messageId, String quote, boolean outgoing) {
    }

    /** The payload of a control message: the entry it acts on, and a reaction or new text. */
    public record Action(UUID entryId, String emoji, String text) {
    }

    /**
     * The per-image key and nonce for ImageCipher; the image itself travels as media. Photos sent
     * together share an album id, index giving each one's place.
     */
    public record Image(byte[] key, byte[] nonce, UUID album, int index) {
    }

    /** A message as its sender seals it; the relay gets expiry.wire(). */
    public ChatEnvelope(UUID id, UUID senderId, UUID senderDeviceId, UUID recipientId, UUID recipientDeviceId,
            Expiry expiry, Instant sentAt, String kind, Action action, String text, Image image, UUID mediaId,
            Reference reference) {
        this(id, senderId, senderDeviceId, recipientId, recipientDeviceId, expiry.wire(), sentAt.toEpochMilli(),
                expiry == Expiry.VIEW_ONCE ? sentAt.toEpochMilli() : sentAt.toEpochMilli() + expiry.milliseconds,
                kind, action, text, image, mediaId, reference);
    }

    /**
     * Throws SecurityException unless the envelope names this message, its sender device, us as
     * recipient, the relay's expiry and media id, and is still live.
     */
    public void verify(UUID id, UUID senderId, UUID senderDeviceId, UUID selfId, UUID selfDeviceId, Expiry expiry,
            long expiresAt, UUID mediaId, Instant now) {
        if (!Objects.equals(this.id, id) || !Objects.equals(this.senderId, senderId)
                || !Objects.equals(this.senderDeviceId, senderDeviceId) || !Objects.equals(recipientId, selfId)
                || !Objects.equals(recipientDeviceId, selfDeviceId) || this.expiry != expiry
                || !Objects.equals(this.mediaId, mediaId) || (image == null) != (mediaId == null)
                || kind == null && text == null && image == null) {
            throw new SecurityException("Invalid message envelope");
        }
        Expiry.received(expiry, sentAt, this.expiresAt);
        if (expiresAt <= now.toEpochMilli()) {
            throw new SecurityException("Message expired");
        }
    }
}
