/*
 * A vault operation that records a queued send as failed. It looks up the stored entry whose id
 * matches the send, rewrites it with a "not sent" state, and then removes the pending key from the
 * session vault. Both mode values run the same steps and return null.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

/** Marks a queued message as not sent and drops it from the pending sends. */
public final class MarkUnsentOperation implements SecureVault.Operation {
    public final int mode;
    public final ChatSession session;
    public final ChatEngine.Send send;
    public final String key;

    public MarkUnsentOperation(ChatSession session, ChatEngine.Send send, String key, int mode) {
        this.mode = mode;
        this.session = session;
        this.send = send;
        this.key = key;
    }

    @Override
    public Object execute() {
        switch (mode) {
            case 0: {
                ChatSession session = this.session;
                String sendId = String.valueOf(send.id());
                // The entry is looked up under "entry/" plus the send id. If no entry is found,
                // nothing is saved, but the key below is still removed.
                ChatEngine.Entry current = session.read(ChatEngine.Entry.class, "entry/" + sendId);
                if (current != null) {
                    String id = "entry/" + current.id();
                    // Saved back under the entry's own id, with only its state changed.
                    session.save(current.withState("Not sent: contact unavailable"), id);
                }
                // The pending key is removed whether or not an entry was found.
                session.vault.remove(key);
                break;
            }
            default: {
                ChatSession session = this.session;
                String sendId = String.valueOf(send.id());
                ChatEngine.Entry current = session.read(ChatEngine.Entry.class, "entry/" + sendId);
                if (current != null) {
                    String id = "entry/" + current.id();
                    session.save(current.withState("Not sent: contact unavailable"), id);
                }
                session.vault.remove(key);
                break;
            }
        }
        return null;
    }
}
