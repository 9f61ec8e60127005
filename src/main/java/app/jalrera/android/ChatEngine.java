package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.PublicBundle;

import java.util.UUID;

/**
 * Records of the direct-message engine: the signed-in account, contacts, history entries, the
 * relay's request and reply bodies, and what the vault keeps for them (stored as JSON by
 * RelayApi.JSON under the keys named at each caller, e.g. "entry/<id>").
 */
final class ChatEngine {
    /** The signed-in account on one relay; accessToken is "" and expiresAt 0 once signed out. */
    record Account(String origin, String handle, UUID userId, UUID deviceId, String accessToken, long expiresAt, boolean enrolled) {
    }

    /** Reply of /auth/register, /auth/login and Google sign-in. */
    record Token(UUID userId, UUID deviceId, String handle, String accessToken, long expiresAt) {
    }

    /** Body of /auth/register and /auth/login; deviceId is null for a device not yet enrolled. */
    record Login(String handle, String password, UUID deviceId) {
    }

    record Username(UUID userId, String handle) {
    }

    record UsernameChange(String handle) {
    }

    /** The account's public profile; displayName is null when none is set. */
    record Profile(UUID userId, String handle, String displayName) {
    }

    /** Body of PATCH /account/profile: the new display name. */
    record ProfileChange(String text) {
    }

    /** When the access token has to be renewed; kept as "session-renewal". */
    record Renewal(long expiresAt) {
    }

    /** The fallback pre-key bundle handed to the relay, and when it stops being offered. */
    record FallbackKey(PublicBundle bundle, long expiresAt) {
    }

    /** One device identity of a user: the relay's unit for presence, groups and photo sessions. */
    record Contact(UUID userId, UUID deviceId, String identityKey) {
    }

    /**
     * A contact as kept under "contact/<userId>": the verified device identity (identityKey in
     * Base64), the nickname given on this phone, and the username and display name from the
     * directory.
     */
    record Peer(UUID userId, UUID deviceId, String identityKey, String nickname, String handle, String displayName) {
        /** The name shown for the contact: the nickname, else the display name, else the username. */
        String name() {
            return nickname != null ? nickname : displayName != null ? displayName : handle;
        }

        String username() {
            return handle;
        }

        String profileName() {
            return displayName;
        }
    }

    /**
     * One message of the history, direct or group. peerId is the contact or, for a group entry, the
     * group; groupEpoch is null for direct entries. state is "PENDING", "QUEUED", "DELIVERED", "READ",
     * "DELETED", a "Not sent: ..." reason or a group count like "3 delivered / 1 of 5 read".
     */
    record Entry(UUID id, UUID peerId, long expiresAt, ChatEnvelope.Expiry expiry, boolean outgoing, boolean image, String state,
                 UUID senderId, UUID groupEpoch, PhotoInfo album, boolean edited, String reactionMine, String reactionTheirs) {
        /** A direct entry; selfId is the account's user id, the sender of an outgoing entry. */
        Entry(UUID id, UUID peerId, long expiresAt, ChatEnvelope.Expiry expiry, boolean outgoing, boolean image, String state, UUID selfId) {
            this(id, peerId, expiresAt, expiry, outgoing, image, state, outgoing ? selfId : peerId, null, null, false, null, null);
        }

        Entry withState(String state) {
            return new Entry(id, peerId, expiresAt, expiry, outgoing, image, state, senderId, groupEpoch, album, edited, reactionMine, reactionTheirs);
        }

        Entry withPhoto(PhotoInfo album) {
            return new Entry(id, peerId, expiresAt, expiry, outgoing, image, state, senderId, groupEpoch, album, edited, reactionMine, reactionTheirs);
        }
    }

    /** A photo's place in an album (photos sent together share the album id) and its reply reference. */
    record PhotoInfo(UUID id, int index, ChatEnvelope.Reference reference) {
        /** Null for a message that is not part of an album. */
        static PhotoInfo of(ChatEnvelope.Image image, ChatEnvelope.Reference reference) {
            return image == null || image.album() == null ? null : new PhotoInfo(image.album(), image.index(), reference);
        }
    }

    /** The decrypted body of an entry, kept as "body/<id>"; image is null for a text message. */
    record Content(ChatEnvelope envelope, byte[] image) {
    }

    /** One encrypted direct message for the relay; mediaId names the uploaded image, if any. */
    record Send(UUID id, UUID recipientId, UUID recipientDeviceId, ChatEnvelope.Expiry expiry, long expiresAt, int type, byte[] ciphertext, UUID mediaId) {
    }

    /** A send waiting for upload, kept as "outbox/<id>", with the image ciphertext or null. */
    record Outbox(Send message, byte[] media) {
    }

    /** A message from the relay's inbox. */
    record Incoming(UUID id, UUID senderId, UUID senderDeviceId, ChatEnvelope.Expiry expiry, long expiresAt, int type, byte[] ciphertext, UUID mediaId) {
    }

    /** A receipt to send, kept as "ack/<id>": "delivered", "read", "delete", "held" or a removal reason. */
    record Ack(UUID id, long expiresAt, String action) {
    }

    /** The relay's delivery state of an outgoing direct message. */
    record Status(UUID id, String state) {
    }
}
