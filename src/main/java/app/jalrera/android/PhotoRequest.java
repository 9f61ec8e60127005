package app.jalrera.android;

import app.jalrera.crypto.PublicBundle;

import java.time.Instant;
import java.util.UUID;

/**
 * A remote photo session opened at the relay, on a worker thread: the requester starts one with its
 * key bundle, the owner accepts the one it was asked for. It is then handed to PhotoSharingService,
 * or closed, which ends it at the relay.
 */
public final class PhotoRequest implements AutoCloseable {
    public final UUID sessionId;
    public final ChatSession session;
    public final ChatEngine.Peer peer;
    public final UUID self;
    /** True on the phone whose photos are shown. */
    public final boolean owner;
    /** The session's own relay client, so that closing it stops only this session's calls. */
    public final RelayApi api;
    public final long expiresAt;
    /** Read when the screen locks; no screen of this build sets it, so locking ends the session. */
    public boolean keepWhileLocked;

    public PhotoRequest(ChatSession session, ChatEngine.Peer peer, RemotePhotoSession.Session request) {
        if (!PhotoShareSession.canShare(session, peer)) throw new SecurityException("Photo access is unavailable.");
        var account = session.account;
        this.session = session;
        this.peer = peer;
        this.self = account.userId();
        this.owner = request != null;
        this.api = new RelayApi(account.origin(), account.accessToken());
        try {
            RemotePhotoSession.Session opened;
            if (owner) {
                opened = api.call("POST", "/remote-photos/" + request.id() + "/accept",
                        new RemotePhotoSession.Approval(request.requester()), RemotePhotoSession.Session.class);
                // Frames go through the Signal session with the requester, started from its bundle if there is none.
                session.vault.transaction(() -> {
                    if (!session.signal.hasSession(peer.userId())) session.signal.process(peer.userId(), request.key(), Instant.now());
                    return null;
                });
            } else {
                var key = api.call("GET", "/keys/" + self, null, PublicBundle.class);
                opened = api.call("POST", "/remote-photos",
                        new RemotePhotoSession.Start(UUID.randomUUID(), PhotoSessionState.peerId(peer), key), RemotePhotoSession.Session.class);
                session.vault.transaction(() -> {
                    session.peerSessions.ensure(peer.userId());
                    return null;
                });
            }
            this.sessionId = opened.id();
            this.expiresAt = opened.expiresAt();
        } catch (Exception e) {
            api.close();
            throw e;
        }
    }

    /** Ends the session at the relay; the peer's next exchange then fails. */
    public void withdraw() {
        try {
            api.call("DELETE", "/remote-photos/" + sessionId, null, Void.class);
        } catch (Exception ignored) {
        }
    }

    /** Called on the UI thread, so the relay is told on a thread of its own. */
    @Override public void close() {
        new Thread(() -> {
            withdraw();
            api.close();
        }, "photo-request").start();
    }
}
