/*
 * Vault operation whose five untyped slots are cast differently per kind. Kind 0 syncs one admin
 * directory page: it saves the cached directory if it differs from the stored copy, adds each
 * introduced contact that is neither known nor blocked, and ORs into changed[0] whether any of
 * them counts as changed. Kind 1 rewrites a stored contact with a new nickname and the profile's
 * handle and display name. Other kinds save an entry with a send status's state and remove one
 * vault key.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.util.UUID;

public final class SessionOperation implements SecureVault.Operation {
    public final int kind;
    public final Object owner;
    public final Object subject;
    public final Object record;
    public final Object detail;
    public final Object extra;

    public SessionOperation(Object owner, Object subject, Object record, Object detail, Object extra, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.subject = subject;
        this.record = record;
        this.detail = detail;
        this.extra = extra;
    }

    @Override public final Object execute() {
        switch (kind) {
            case 0: {
                AdminSync sync = (AdminSync) owner;
                AdminOnboarding.Cached cached = (AdminOnboarding.Cached) subject;
                AdminOnboarding.Cached stored = (AdminOnboarding.Cached) record;
                AdminOnboarding.Page page = (AdminOnboarding.Page) detail;
                // The one-element array lets the caller read the result, because execute returns
                // null. This method sets it only to true or keeps it, and never clears it.
                boolean[] changed = (boolean[]) extra;
                if (!cached.equals(stored)) sync.save(cached, "admin-directory");
                for (AdminOnboarding.Introduction introduction : page.contacts()) {
                    if (!sync.hasContact(introduction.userId()) && !sync.isBlocked(introduction.userId())) {
                        // before keeps earlier results: if one contact set the flag to true and a
                        // later one reports false, changed[0] stays true.
                        boolean before = changed[0];
                        ChatEngine.Peer peer = introduction.peer();
                        boolean updated;
                        // On a conflict, recordPendingChange's result decides whether the contact counts
                        // as changed.
                        try {
                            sync.addPeer(peer, false);
                            UUID uuid = peer.userId();
                            AndroidVault vault = sync.vault;
                            // A leftover marker means the admin changed this contact.
                            if (vault.get("admin-changed/" + uuid) == null) {
                                updated = false;
                            } else {
                                vault.remove("admin-changed/" + uuid);
                                updated = true;
                            }
                        } catch (PeerConflictException e) {
                            updated = sync.recordPendingChange(peer);
                        }
                        changed[0] = updated | before;
                    }
                }
                return null;
            }
            case 1: {
                ChatSession session = (ChatSession) owner;
                UUID contact = (UUID) subject;
                ChatEngine.Peer peer = (ChatEngine.Peer) record;
                String nickname = (String) detail;
                ChatEngine.Profile profile = (ChatEngine.Profile) extra;
                // The identity fields come from peer, but the storage key uses contact, so the
                // record is stored under whichever id the caller passes.
                session.save(new ChatEngine.Peer(peer.userId(), peer.deviceId(), peer.identityKey(), nickname,
                        profile.handle(), profile.displayName()), "contact/" + contact);
                break;
            }
            default: {
                ChatSession session = (ChatSession) owner;
                ChatEngine.Send send = (ChatEngine.Send) subject;
                ChatEngine.Entry entry = (ChatEngine.Entry) record;
                ChatEngine.Status status = (ChatEngine.Status) detail;
                String key = (String) extra;
                // The entry is stored under send.id(), not entry.id(). The key passed in extra is
                // removed in the same operation.
                session.save(entry.withState(status.state()), "entry/" + send.id());
                session.vault.remove(key);
                break;
            }
        }
        return null;
    }
}
