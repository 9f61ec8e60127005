package app.jalrera.android;

import java.util.Base64;
import java.util.UUID;

/**
 * Contacts from the admin directory. An introduced account becomes a contact unless one is stored;
 * a stored contact whose identity differs is not replaced but kept as a pending change under
 * "admin-changed/<userId>" until the user reviews it. version moves with every visible change.
 */
public final class AdminSync {
    public final ChatSession session;
    public final AndroidVault vault;
    public volatile long version;

    AdminSync(ChatSession session) {
        this.session = session;
        this.vault = session.vault;
    }

    public void save(Object value, String key) {
        session.save(value, key);
    }

    public boolean isAvailable() {
        return session.isSignedIn();
    }

    public boolean isReady() {
        return isAvailable() && !session.loggingOut;
    }

    public boolean hasContact(UUID userId) {
        return session.hasUser(userId);
    }

    public boolean isBlocked(UUID userId) {
        return session.blockList.isBlocked(userId);
    }

    public AdminOnboarding.Cached cachedPage() {
        return session.read(AdminOnboarding.Cached.class, "admin-directory");
    }

    /** Fetches the page after cursor (the first page for null) and takes in its introductions. */
    public void loadPage(UUID cursor) {
        var page = session.api.call("GET", "/admin/directory" + (cursor == null ? "" : "?after=" + cursor), null, AdminOnboarding.Page.class);
        boolean[] changed = new boolean[1];
        vault.transaction(new SessionOperation(this, new AdminOnboarding.Cached(page), cachedPage(), page, changed, 0));
        if (changed[0]) version++;
        if (session.identities.pin == null && page.pin() != null) {
            save(page.pin(), "admin-pin");
            session.identities.pin = page.pin();
        }
    }

    /** Adds an introduced account as a contact; a stored contact with another identity is a conflict. */
    public void addPeer(ChatEngine.Peer peer, boolean reviewed) throws PeerConflictException {
        var stored = storedPeer(peer.userId());
        if (stored != null && !(stored.deviceId().equals(peer.deviceId()) && stored.identityKey().equals(peer.identityKey()))) {
            throw new PeerConflictException("Contact identity differs");
        }
        savePeer(peer, reviewed);
    }

    /** Stores the peer with its identity as the verified one; a reviewed change keeps the nickname. */
    public void savePeer(ChatEngine.Peer peer, boolean reviewed) {
        var stored = storedPeer(peer.userId());
        if (stored == null || !stored.identityKey().equals(peer.identityKey())) {
            session.signal.forgetPeer(peer.userId());
            session.signal.verifyPeer(peer.userId(), Base64.getDecoder().decode(peer.identityKey()));
        }
        save(new ChatEngine.Peer(peer.userId(), peer.deviceId(), peer.identityKey(), reviewed && stored != null ? stored.nickname() : peer.nickname(),
                peer.handle(), peer.displayName()), "contact/" + peer.userId());
    }

    public ChatEngine.Peer pendingPeer(UUID userId) {
        return session.read(ChatEngine.Peer.class, "admin-changed/" + userId);
    }

    public ChatEngine.Peer storedPeer(UUID userId) {
        return session.findPeer(userId);
    }

    public boolean hasIdentityChange(UUID userId) {
        return pendingPeer(userId) != null;
    }

    /** Records peer as a pending identity change of the stored contact; true when it is a new one. */
    public boolean recordPendingChange(ChatEngine.Peer peer) {
        var stored = storedPeer(peer.userId());
        var pending = pendingPeer(peer.userId());
        if (stored == null || Fingerprints.of(stored).equals(Fingerprints.of(peer))
                || pending != null && Fingerprints.of(pending).equals(Fingerprints.of(peer))) {
            return false;
        }
        new AdminOperation(this, peer, 1).execute();
        return true;
    }

    /** A contact the user added by username: an older pending change of it no longer applies. */
    public void register(ChatEngine.Peer peer) {
        forget(peer.userId());
    }

    public void forget(UUID userId) {
        vault.remove("admin-changed/" + userId);
    }
}
