package app.jalrera.android;

import android.view.View;

import androidx.core.view.accessibility.AccessibilityViewCommand;

import app.jalrera.crypto.SecureVault;

import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public final class DeferredAction implements SecureVault.Operation, ThrowingRunnable, AccessibilityViewCommand {
    /**
     * Chooses the branch in run and execute; perform does not read it.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public DeferredAction(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments arguments) {
        // Ignores view and arguments, passes the dialog in target to the consumer held in
        // argument, and always reports the command as handled.
        PhotoViewerDialog dialog = (PhotoViewerDialog) target;
        ((ResultConsumer) this.argument).accept(dialog);
        return true;
    }

    @Override
    public void run() throws HttpException {
        // Kind 11 forwards a peer to the activity's session; every other kind treats target as a
        // ChatSession and argument as a safety report to resolve.
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;

        switch (kind) {
            case 11:
                ((MainActivity) target).session.updatePeer((ChatEngine.Peer) argument);
                break;

            default:
                ChatSession session = (ChatSession) target;
                AccountSafety.Report report = (AccountSafety.Report) argument;
                BlockList blockList = session.blockList;
                UUID reportId = report.id();
                // Runs before the id check, so its effect happens even when the report id is then
                // rejected.
                blockList.currentAccount(true);
                // An id that fails isValidId is rejected before any network call is made.
                if (!BlockList.isValidId(reportId)) {
                    throw new IllegalArgumentException("Invalid safety report");
                }
                try {
                    if (false) {
                        throw (HttpException) null;
                    }
                    // Deletes the report on the server. A 403 becomes a SecurityException with a
                    // readable message, and any other HTTP failure is rethrown unchanged.
                    blockList.session.api.call("DELETE", "/safety/reports/" + reportId, null, Void.class);
                } catch (HttpException e) {
                    if (e.statusCode == 403) {
                        throw new SecurityException("Only the current administrator can resolve safety reports");
                    }
                    throw e;
                }
                break;
        }
    }

    /**
     * Each case casts target and argument to the types its kind expects and returns null, except
     * kind 17, which returns the nested operation's result. A mismatched pairing fails with
     * ClassCastException.
     */
    public Object execute() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;

        switch (kind) {
            case 0:
                BlockList blockList = (BlockList) target;
                // Marks the peer as blocked with a one-byte value; case 16 removes the same key.
                blockList.vault.put("blocked/" + ((ChatEngine.Peer) argument).userId(), new byte[]{1});
                return null;

            case 1:
                AndroidVault androidVault = ((ChatSession) target).vault;
                // The saved google-account entry is removed before the restore attempt, so it is
                // gone even when restoreAccount returns false and the SecurityException follows.
                androidVault.remove("google-account");
                if (!androidVault.restoreAccount(((ChatEngine.Token) argument).userId()))
                    throw new SecurityException("Saved account is unavailable");
                return null;

            case 2:
                AndroidVault engine = ((ChatSession) target).vault;
                String id = "body/";
                ChatEngine.Send send = (ChatEngine.Send) argument;

                // The key is the body/ prefix plus the send id, e.g. id 42 gives "body/42".
                id += send.id();

                engine.remove(id);
                return null;

            case 3:
                ChatSession accountSession = (ChatSession) target;
                ChatEngine.Incoming incoming = (ChatEngine.Incoming) argument;
                // Keeps the earliest expiry ever seen for a message. If seen/ already holds 5000
                // and the incoming expiry is 9000, the delete ack uses 5000 and seen/ keeps 5000.
                // With no prior value, the incoming expiry is used and stored. It is stored as
                // US-ASCII decimal text so Long.parseLong can read it back.
                long expiry = incoming.expiresAt();
                byte[] seenValue = accountSession.vault.get("seen/" + incoming.id());
                if (seenValue != null) {
                    expiry = Math.min(incoming.expiresAt(), Long.parseLong(new String(seenValue, StandardCharsets.US_ASCII)));
                }
                accountSession.save(new ChatEngine.Ack(incoming.id(), expiry, "delete"), "ack/" + incoming.id());
                accountSession.vault.put("seen/" + incoming.id(), Long.toString(expiry).getBytes(StandardCharsets.US_ASCII));
                return null;

            case 4:
                ChatSession session = (ChatSession) target;
                Collection<ChatEngine.Entry> entries = (Collection<ChatEngine.Entry>) argument;
                // Each entry is read again from storage instead of trusting the passed copy.
                // Entries that are missing, outgoing or already READ are skipped.
                for (ChatEngine.Entry entry : entries) {
                    String entryId = String.valueOf(entry.id());
                    ChatEngine.Entry fresh = session.read(ChatEngine.Entry.class, "entry/" + entryId);

                    if (fresh != null && !fresh.outgoing() && !fresh.state().equals("READ")) {

                        session.save(fresh.withState("READ"), "entry/" + fresh.id());
                        // An entry with a group epoch sends its read ack through the group
                        // controller and skips the one-to-one ack queued below.
                        if (fresh.groupEpoch() != null) {
                            session.groups.sendAck(fresh, "read");
                            continue;
                        }
                        session.save(new ChatEngine.Ack(fresh.id(), fresh.expiresAt(), "read"), "ack/" + fresh.id());
                    }
                }
                return null;

            case 5:
                ((ChatSession) target).save((ChatEngine.Renewal) argument, "session-renewal");
                return null;

            case 6:
                ((GroupController) target).vault.remove("group-out/" + ((GroupChat.Send) argument).id());
                return null;

            case 7:
                GroupController controller = (GroupController) target;
                GroupChat.Snapshot snapshot = (GroupChat.Snapshot) argument;
                // epochKey combines the group id and the epoch, so only that epoch's distribution
                // record is removed.
                controller.vault.remove("group-distribution/" + GroupController.epochKey(snapshot.id(), snapshot.epoch()));
                return null;

            case 8:
                GroupController groups = (GroupController) target;
                UUID groupId = (UUID) argument;
                // Erases a group's stored state in three steps: fixed per-group keys, every key
                // under the listed prefixes followed by the group id and a slash, then queued
                // messages and controls whose decoded record names this group.
                groups.vault.remove("group/" + groupId);
                groups.vault.remove("group-title/" + groupId);
                groups.vault.remove("group-allowed/" + groupId);
                groups.vault.remove("group-invitation/" + groupId);
                groups.vault.remove("pinned/" + groupId);
                groups.vault.remove("unread-mark/" + groupId);
                Iterator<String> prefixes = List.of("group-approval/", "group-signal/", "group-key/", "group-mark/",
                        "group-packet/", "group-distribution/").iterator();
                while (prefixes.hasNext()) {
                    for (String key : groups.vault.names(prefixes.next() + groupId + "/")) {
                        groups.vault.remove(key);
                    }
                }
                Iterator<String> outboxKeys = groups.vault.names("group-out/").iterator();
                while (outboxKeys.hasNext()) {
                    String key = outboxKeys.next();
                    // Outbox keys are not scoped by group, so each record is read and its groupId
                    // compared.
                    if (groups.read(GroupChat.Outbox.class, key).groupId().equals(groupId)) {
                        groups.vault.remove(key);
                    }
                }
                Iterator<String> controlKeys = groups.vault.names("group-control-out/").iterator();
                while (controlKeys.hasNext()) {
                    String key = controlKeys.next();
                    if (groups.read(GroupChat.QueuedControl.class, key).groupId().equals(groupId)) {
                        groups.vault.remove(key);
                    }
                }
                return null;

            case 9:
                GroupController queueOwner = (GroupController) target;
                for (GroupChat.QueuedControl queuedControl : (List<GroupChat.QueuedControl>) argument) {
                    // Stores under the control's marker key the packet expiry minus 60 000 ms as
                    // decimal text, e.g. expiry 1 000 000 gives "940000". It then drops the queued
                    // control and the packet entry, whose key is the marker with group-mark/
                    // swapped for group-packet/.
                    queueOwner.vault.put(queuedControl.marker(), Long.toString(queuedControl.packet().expiresAt() - 60_000L).getBytes(StandardCharsets.US_ASCII));
                    queueOwner.vault.remove("group-control-out/" + queuedControl.packet().id());
                    queueOwner.vault.remove(queuedControl.marker().replace("group-mark/", "group-packet/"));
                }
                return null;

            case 10:
                ((GroupController) target).vault.remove("group-control-ack/" + ((GroupChat.Control) argument).id());
                return null;

            case 13:
                ((ProfilePhotoSync) target).forget(((ChatEngine.Peer) argument).userId());
                return null;

            case 14:
                ProfilePhotoSync photoSync = (ProfilePhotoSync) target;
                UUID contactId = (UUID) argument;
                photoSync.forget(contactId);
                // After forgetting the contact's photo state, it drops queued photo packets
                // addressed to that contact. Queued keys do not carry the recipient, so each
                // record is read to compare.
                Iterator<String> queuedIds = photoSync.vault.names("profile-photo-out/").iterator();
                while (queuedIds.hasNext()) {
                    String key = queuedIds.next();
                    if (photoSync.read(ProfilePhotos.Queued.class, key).packet().recipientId().equals(contactId)) {
                        photoSync.vault.remove(key);
                    }
                }
                return null;

            case 15:
                BackupKeyHolder keyHolder = (BackupKeyHolder) target;
                // Stores the backup key bytes under a single fixed key, replacing any earlier
                // value.
                keyHolder.vault.put("backup-key", (byte[]) argument);
                return null;

            case 16:
                ((BlockList) target).vault.remove("blocked/" + (UUID) argument);
                return null;

            case 17:
                VaultAccess vaultAccess = (VaultAccess) target;
                SecureVault.Operation operation = (SecureVault.Operation) argument;
                // Unlocks the vault with an empty first argument and the key from unlockKey, then
                // runs the wrapped operation and returns its result.
                vaultAccess.unlock("", AndroidVault.unlockKey(vaultAccess.context));
                return operation.execute();

            case 18:
                ((ChatSession) target).vault.remove("unread-mark/" + (UUID) argument);
                return null;

            default:
                // Every unlisted kind treats argument as a complete vault key and removes it.
                ProfilePhotoSync index = (ProfilePhotoSync) target;
                index.vault.remove((String) argument);
                return null;
        }
    }
}
