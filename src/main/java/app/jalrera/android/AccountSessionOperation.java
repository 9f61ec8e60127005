/*
 * Bundles vault work for one chat session behind a numeric kind. As a SecureVault.Operation,
 * execute saves an account record, clears the session-renewal entry and sets or clears the
 * google-account entry to follow linked. As a ThrowingRunnable, run checks that each contact or
 * chat id in a list, or a single peer, is still known to the session. It then runs a
 * ChatMarkOperation for each in its own vault transaction, passing linked as the mark value.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.util.List;
import java.util.UUID;

public final class AccountSessionOperation implements SecureVault.Operation, ThrowingRunnable {
    public final int kind;
    public final ChatSession session;
    public final Object payload;
    public final boolean linked;

    public AccountSessionOperation(ChatSession session, Record account, boolean linked, int kind) {
        this.kind = kind;
        this.session = session;
        this.payload = account;
        this.linked = linked;
    }

    /**
     * Needs a ChatEngine.Account as payload, or the cast fails. The renewal entry is removed on
     * every call, and the google-account entry is present exactly while linked is true.
     */
    @Override public Object execute() {
        ChatEngine.Account account = (ChatEngine.Account) payload;
        session.save(account, "account");
        AndroidVault store = session.vault;
        store.remove("session-renewal");
        if (linked) store.put("google-account", new byte[]{1});
        else store.remove("google-account");
        return null;
    }

    public AccountSessionOperation(List ids, ChatSession session, boolean enabled, int kind) {
        this.kind = kind;
        this.payload = ids;
        this.session = session;
        this.linked = enabled;
    }

    @Override public void run() {
        switch (kind) {
            case 1: {
                // Each id is checked and then marked in its own transaction, so an unknown id
                // throws only after earlier ids in the list are already marked: for [a, b] with b
                // unknown, a stays marked.
                for (Object id : (List) payload) {
                    UUID contact = (UUID) id;
                    // A null api fails this check the same way as an unknown contact; contacts use
                    // mark type 0, while chats below use mark type 1.
                    if (session.api == null || session.findPeer(contact) == null) throw new SecurityException("Contact is unavailable");
                    session.vault.transaction(new ChatMarkOperation(session, linked, contact, 0));
                }
                return;
            }
            case 2: {
                for (UUID chat : (List<UUID>) payload) {
                    if (session.api == null || !session.hasChat(chat)) throw new SecurityException("Chat is unavailable");
                    session.vault.transaction(new ChatMarkOperation(session, linked, chat, 1));
                }
                return;
            }
            default: {
                // This branch reads payload as a single ChatEngine.Peer, so it needs a payload of
                // that type rather than a list.
                ChatEngine.Peer peer = (ChatEngine.Peer) payload;
                UUID contact = peer.userId();
                if (session.api == null || session.findPeer(contact) == null) throw new SecurityException("Contact is unavailable");
                session.vault.transaction(new ChatMarkOperation(session, linked, contact, 0));
                return;
            }
        }
    }
}
