/*
 * Batch operation over a list of peers or statuses bound to one chat session. In mode 1, run
 * removes each peer as a contact; in other modes, it clears each peer's chat. As a vault
 * operation, execute copies each status's state onto the stored entry with the same id.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.util.ArrayList;

public final class EntryStateSync implements SecureVault.Operation, ThrowingRunnable {
    public final int mode;
    public final ChatSession session;
    public final ArrayList items;

    /**
     * This constructor fixes mode 0, so run clears chats.
     */
    public EntryStateSync( ChatSession session, ArrayList items) { this.mode = 0; this.session = session; this.items = items; }

    public EntryStateSync(ArrayList items, ChatSession session, int mode) { this.mode = mode; this.items = items; this.session = session; }

    @Override public void run() {
        switch (mode) {
            case 1: {
                for (Object item : this.items) session.removeContact((ChatEngine.Peer) item);
                return;
            }
            default: {
                for (Object item : this.items) session.clearChat(((ChatEngine.Peer) item).userId());
                return;
            }
        }
    }

    @Override public Object execute() {
        for (Object item : this.items) {
            ChatEngine.Status status = (ChatEngine.Status) item;
            String key = "entry/" + status.id();
            ChatEngine.Entry entry = (ChatEngine.Entry) session.read(ChatEngine.Entry.class, key);
            // Only outgoing entries whose stored state differs are rewritten, and missing entries
            // are skipped.
            if (entry != null && entry.outgoing() && !entry.state().equals(status.state())) {
                session.save(entry.withState(status.state()), "entry/" + entry.id());
            }
        }
        return null;
    }
}
