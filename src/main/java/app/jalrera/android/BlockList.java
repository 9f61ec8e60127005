package app.jalrera.android;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * The accounts this account blocked: the relay's list, mirrored in the vault as "blocked/<userId>"
 * markers so it holds while offline.
 */
public final class BlockList {
    public final ChatSession session;
    public final AndroidVault vault;
    private final Set<UUID> blocked = new HashSet<>();
    public volatile boolean fetched;
    public volatile long fetchedAt;

    BlockList(ChatSession session) {
        this.session = session;
        this.vault = session.vault;
        load();
    }

    /** A relay id: a random (version 4) UUID. */
    static boolean isValidId(UUID id) {
        return id != null && id.version() == 4;
    }

    static void checkNotSelf(UUID userId, UUID selfId) {
        if (userId.equals(selfId)) throw new IllegalArgumentException("You cannot block your own account");
    }

    /** The account, which has to be signed in when signedIn is set. */
    public ChatEngine.Account currentAccount(boolean signedIn) {
        var account = session.account;
        if (account == null || signedIn && !session.isSignedIn()) throw new SecurityException("Sign in first");
        return account;
    }

    public synchronized boolean isBlocked(UUID userId) {
        return blocked.contains(userId);
    }

    public synchronized List<UUID> blockedIds() {
        return new ArrayList<>(blocked);
    }

    public synchronized void unblock(UUID userId) {
        blocked.remove(userId);
    }

    /** Reads the markers from the vault. */
    public synchronized void load() {
        blocked.clear();
        blocked.addAll(session.idsWithPrefix("blocked/"));
    }

    /** Fetches the relay's list for the account and mirrors it. */
    public void reload(ChatEngine.Account account) {
        if (!account.userId().equals(currentAccount(true).userId())) throw new SecurityException("The account changed");
        var ids = new HashSet<>(List.of(session.api.call("GET", "/account/blocks", null, UUID[].class)));
        synchronized (this) {
            blocked.clear();
            blocked.addAll(ids);
        }
        save();
        fetched = true;
        fetchedAt = System.currentTimeMillis();
    }

    /** Writes the current set as markers, dropping those no longer blocked. */
    public void save() {
        List<UUID> old = new ArrayList<>(session.idsWithPrefix("blocked/"));
        HashSet<UUID> now;
        synchronized (this) {
            now = new HashSet<>(blocked);
        }
        vault.transaction(new VaultTask(this, old, now, 21));
    }
}
