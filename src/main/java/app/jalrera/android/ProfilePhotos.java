package app.jalrera.android;

import java.util.UUID;

/** The profile-photo records kept in the vault by ProfilePhotoSync. */
final class ProfilePhotos {
    private ProfilePhotos() {
    }

    /** The own photo ("profile-photo"): revision is when it was set. */
    record Own(long revision, byte[] photo) {
    }

    /** A contact's photo as received ("profile-photo-cache/<userId>"). */
    record Cached(UUID deviceId, String identityKey, long revision, byte[] photo, long expiresAt) {
    }

    /** This account's request for a contact's photo ("profile-photo-request/<userId>"); refreshAt 0 = no photo yet. */
    record Request(UUID id, UUID deviceId, String identityKey, long expiresAt, long refreshAt) {
    }

    /** A contact's request this account granted ("profile-photo-grant/<userId>"); sentRevision is the photo last sent. */
    record Grant(UUID requestId, UUID deviceId, String identityKey, long expiresAt, long sentRevision) {
    }

    /** A sealed profile packet on the relay; the sender fields are the relay's. */
    record Packet(UUID id, UUID senderId, UUID senderDeviceId, UUID recipientId, int type, byte[] ciphertext, long expiresAt) {
    }

    /** A packet waiting for upload ("profile-photo-out/<id>"). */
    record Queued(Packet packet) {
    }
}
