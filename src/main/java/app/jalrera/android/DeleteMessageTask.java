/*
 * Mode 0 deletes a one-to-one message for everyone. It validates the entry, prepares a "DELETE"
 * send that carries the target message id, records it through a vault transaction, and then syncs.
 * Any other mode removes the entry locally through removeEntry with the reason "delete".
 * Validation failures throw before anything is prepared or written.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.io.IOException;
import java.time.Instant;

public final class DeleteMessageTask implements ThrowingRunnable {
    public final int mode;
    public final MainActivity activity;
    public final ChatEngine.Entry entry;

    public DeleteMessageTask(int mode, ChatEngine.Entry entry, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.entry = entry;
    }

    @Override
    public final void run() throws IOException {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                ChatEngine.Entry entry = this.entry;
                ChatSession session = activity.session;
                // The checks run in order: group membership, then sender, then expiry. A group
                // entry that is also incoming reports the group error.
                if (entry.groupEpoch() != null) {
                    throw new IllegalArgumentException("Delete a group message through the group, not this method");
                }
                if (!entry.outgoing()) {
                    throw new SecurityException("Only the sender can delete a message for everyone");
                }
                // The comparison is in epoch milliseconds, and an entry that expires exactly now
                // counts as expired.
                if (entry.expiresAt() <= System.currentTimeMillis()) {
                    throw new IllegalArgumentException("Message expired");
                }
                // The guard runs after the argument checks and before any send is built, so if it
                // throws, neither the send nor the vault is touched.
                session.guard.check();
                Instant sentAt = Instant.now();
                ChatEngine.Send send = session.prepareSend(entry.peerId(), "DELETE", new ChatEnvelope.Action(entry.id(), null, null), sentAt);
                // The prepared send and the entry are handed to VaultTask inside one vault
                // transaction, before any network call.
                session.vault.transaction(new VaultTask(session, entry, send, 4));
                // The delete is already queued; a failed sync only marks the session offline.
                try {
                    session.sync(new FalseSupplier(0));
                    return;
                } catch (IOException e) {
                    session.connected = false;
                    // A 401 also triggers onUnauthorized, and every other IOException ends
                    // quietly. Exceptions that are not IOExceptions propagate to the caller.
                    if (e instanceof HttpException && ((HttpException) e).statusCode == 401) {
                        session.onUnauthorized();
                        return;
                    }
                    return;
                }
            default:
                MainActivity activity2 = this.activity;
                ChatEngine.Entry entry2 = this.entry;
                activity2.session.removeEntry(entry2, "delete");
                return;
        }
    }
}
