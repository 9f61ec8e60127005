package app.jalrera.android;

import app.jalrera.crypto.ProfileEnvelope;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Profile photos between contacts: each side requests the other's photo with a sealed packet,
 * grants what it is asked for, and sends its own photo to every live grant when it changes.
 * revision moves whenever a shown photo may have changed.
 */
public final class ProfilePhotoSync {
    static final long REQUEST_LIFETIME_MS = 7L * 86_400_000L;
    public final ChatSession session;
    public final AndroidVault vault;
    public volatile long revision;

    ProfilePhotoSync(ChatSession session) {
        this.session = session;
        this.vault = session.vault;
    }

    public void save(Object value, String key) {
        session.save(value, key);
    }

    public <T> T read(Class<T> type, String key) {
        return session.read(type, key);
    }

    public ProfilePhotos.Cached cachedPhoto(UUID userId) {
        return read(ProfilePhotos.Cached.class, "profile-photo-cache/" + userId);
    }

    public boolean isCurrentDevice(ChatEngine.Peer peer, UUID deviceId, String identityKey) {
        var current = session.findPeer(peer.userId());
        return current != null && current.deviceId().equals(deviceId) && current.identityKey().equals(identityKey);
    }

    public void forget(UUID userId) {
        for (String prefix : new String[]{"profile-photo-cache/", "profile-photo-request/", "profile-photo-grant/"}) vault.remove(prefix + userId);
        vault.afterCommit(new CounterIncrementer(this, 2));
    }

    /** A removed contact: queued packets go, a live grant is revoked, and its photo state is forgotten. */
    public void forget(ChatEngine.Peer peer) {
        new VaultTask(this, peer, read(ProfilePhotos.Grant.class, "profile-photo-grant/" + peer.userId()), 19).execute();
    }

    /** Sets (or, with null, removes) the own photo; contacts holding a grant get it on the next round. */
    public void setOwnPhoto(byte[] photo) {
        vault.transaction(new VaultOperation(this, System.currentTimeMillis(), photo, 1));
        vault.afterCommit(new CounterIncrementer(this, 3));
    }

    /** Seals a profile envelope for the contact and queues it for upload. */
    public void send(ChatEngine.Peer peer, ProfileEnvelope.Action action, UUID requestId, long photoRevision, byte[] photo, long expiresAt) {
        var account = session.account;
        var envelope = new ProfileEnvelope(UUID.randomUUID(), account.userId(), account.deviceId(), peer.userId(), peer.deviceId(), expiresAt,
                action, requestId, photoRevision, photo);
        session.peerSessions.ensure(peer.userId());
        var packet = session.signal.encrypt(peer.userId(), RelayApi.JSON.toJson(envelope).getBytes(StandardCharsets.UTF_8), Instant.now());
        save(new ProfilePhotos.Queued(new ProfilePhotos.Packet(envelope.id(), null, null, peer.userId(), packet.type(), packet.ciphertext(), expiresAt)),
                "profile-photo-out/" + envelope.id());
    }

    /** One round: requests and updates are sealed, queued packets go up, received ones are applied and acknowledged. */
    void sync() {
        long now = System.currentTimeMillis();
        var own = read(ProfilePhotos.Own.class, "profile-photo");
        for (var peer : session.peers()) {
            if (session.blockList.isBlocked(peer.userId())) continue;
            vault.transaction(() -> {
                var request = read(ProfilePhotos.Request.class, "profile-photo-request/" + peer.userId());
                if (request == null || request.expiresAt() <= now || request.refreshAt() != 0 && request.refreshAt() <= now
                        || !isCurrentDevice(peer, request.deviceId(), request.identityKey())) {
                    var renewed = new ProfilePhotos.Request(UUID.randomUUID(), peer.deviceId(), peer.identityKey(), now + REQUEST_LIFETIME_MS, 0L);
                    save(renewed, "profile-photo-request/" + peer.userId());
                    send(peer, ProfileEnvelope.Action.REQUEST, renewed.id(), 0L, null, renewed.expiresAt());
                }
                var grant = read(ProfilePhotos.Grant.class, "profile-photo-grant/" + peer.userId());
                if (own != null && grant != null && grant.expiresAt() > now && grant.sentRevision() < own.revision()
                        && isCurrentDevice(peer, grant.deviceId(), grant.identityKey())) {
                    send(peer, ProfileEnvelope.Action.UPDATE, grant.requestId(), own.revision(), own.photo(), grant.expiresAt());
                    save(new ProfilePhotos.Grant(grant.requestId(), grant.deviceId(), grant.identityKey(), grant.expiresAt(), own.revision()),
                            "profile-photo-grant/" + peer.userId());
                }
                return null;
            });
        }
        for (String key : vault.names("profile-photo-out/")) {
            session.api.call("POST", "/profile-photos", read(ProfilePhotos.Queued.class, key).packet(), Void.class);
            vault.remove(key);
        }
        var acked = new ArrayList<UUID>();
        for (var packet : session.api.call("GET", "/profile-photos", null, ProfilePhotos.Packet[].class)) {
            var peer = session.findPeer(packet.senderId());
            if (vault.get("profile-photo-seen/" + packet.id()) == null && peer != null && peer.deviceId().equals(packet.senderDeviceId())) {
                try {
                    vault.transaction(new VaultTask(this, peer, packet, 20));
                } catch (RuntimeException ignored) {
                    // A packet that cannot be opened is dropped.
                }
            }
            acked.add(packet.id());
        }
        if (!acked.isEmpty()) session.api.call("POST", "/profile-photos/acks", acked, Void.class);
    }
}
