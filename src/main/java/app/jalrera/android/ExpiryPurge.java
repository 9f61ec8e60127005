/*
 * Deletes expired records from the vaults as one SecureVault operation, working through each
 * account's key prefix in turn. For each record kind it lists the keys under a fixed prefix, reads
 * each record and removes it when its expiry is at or before cutoff, so a record expiring exactly
 * at cutoff is removed too. Group records go through the group controller's vault and profile
 * photo records through the profile photos vault. Session renewal, entries, outboxes, acks and
 * seen records go through the session's own vault.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public final class ExpiryPurge implements SecureVault.Operation {
    public final long cutoff;
    public final ChatSession session;

    public ExpiryPurge(ChatSession session, long cutoff) {
        this.session = session;
        this.cutoff = cutoff;
    }

    @Override
    public Object execute() {
        ChatSession engine = session;
        AndroidVault vault = engine.vault;
        for (var p : engine.accountPrefixes()) {
            var groupController = engine.groups;
            var groupVault = groupController.vault;
            for (var n : groupVault.names(p + "group-invitation/")) {
                var invitation = groupController.read(GroupChat.Invitation.class, n);
                if (invitation.expiresAt() <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-distribution/")) {
                var distribution = groupController.read(GroupChat.Distribution.class, n);
                if (distribution.expiresAt() <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-out/")) {
                var outbox = groupController.read(GroupChat.Outbox.class, n);
                // Group outbox records hold their expiry on the queued message, not on the record
                // itself.
                if (outbox.message().expiresAt() <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-ack/")) {
                var ack = groupController.read(GroupChat.Ack.class, n);
                if (ack.expiresAt() <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-control-ack/")) {
                var ack = groupController.read(GroupChat.Ack.class, n);
                if (ack.expiresAt() <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-control-out/")) {
                var control = groupController.read(GroupChat.QueuedControl.class, n);
                if (control.packet().expiresAt() <= cutoff) {
                    groupVault.remove(n);
                    // A queued control also has a packet record whose key is its marker with
                    // group-mark/ replaced by group-packet/. For example, marker group-mark/X
                    // pairs with the account prefix plus group-packet/X, and both are removed
                    // together.
                    groupVault.remove(p + control.marker().replace("group-mark/", "group-packet/"));
                }
            }
            // Markers and seen records hold their expiry as ASCII decimal text.
            for (var n : groupVault.names(p + "group-mark/")) {
                // A stored value that is not a decimal number makes parseLong throw
                // NumberFormatException, which ends execute before the remaining keys and accounts
                // are checked.
                if (Long.parseLong(new String(groupVault.get(n), StandardCharsets.US_ASCII)) <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-control-seen/")) {
                if (Long.parseLong(new String(groupVault.get(n), StandardCharsets.US_ASCII)) <= cutoff) {
                    groupVault.remove(n);
                }
            }
            for (var n : groupVault.names(p + "group-approval/")) {
                var approval = groupController.read(GroupChat.Approval.class, n);
                var id = String.valueOf(approval.roster().groupId());
                var active =
                        groupController.read(GroupChat.Conversation.class, p + "group/" + id);
                // An expired approval is kept while its group is open at the same epoch. It is
                // removed only when the group record is missing, closed, or now at another epoch.
                if (approval.expiresAt() <= cutoff
                        && (active == null
                        || active.snapshot().closed()
                        || !active.snapshot().epoch().equals(approval.roster().epoch()))) {
                    // Removing the approval also deletes every signal, key, mark and packet record
                    // for that group and epoch; their keys all contain the epochKey followed by a
                    // slash.
                    var epoch =
                            GroupController.epochKey(approval.roster().groupId(), approval.roster().epoch()) + "/";
                    for (var prefix : List.of("group-signal/", "group-key/", "group-mark/", "group-packet/")) {
                        for (var key : groupVault.names(p + prefix + epoch)) {
                            groupVault.remove(key);
                        }
                    }
                    groupVault.remove(n);
                }
            }
            var profilePhotos = session.profilePhotos;
            var photoVault = profilePhotos.vault;
            for (var n : photoVault.names(p + "profile-photo-cache/")) {
                var cached = profilePhotos.read(ProfilePhotos.Cached.class, n);
                if (cached.expiresAt() <= cutoff) {
                    photoVault.remove(n);
                    // The CounterIncrementer is registered with afterCommit, so it runs only once
                    // the removal is committed, not while this operation runs.
                    photoVault.afterCommit(
                          new CounterIncrementer(profilePhotos, 0));
                }
                // The photo bytes of every cache record read here are zeroed, whether or not the
                // record expired.
                if (cached.photo() != null) {
                    Arrays.fill(cached.photo(), (byte) 0);
                }
            }
            for (var n : photoVault.names(p + "profile-photo-request/")) {
                if (profilePhotos.read(ProfilePhotos.Request.class, n).expiresAt() <= cutoff) {
                    photoVault.remove(n);
                }
            }
            for (var n : photoVault.names(p + "profile-photo-grant/")) {
                if (profilePhotos.read(ProfilePhotos.Grant.class, n).expiresAt() <= cutoff) {
                    photoVault.remove(n);
                }
            }
            for (var n : photoVault.names(p + "profile-photo-out/")) {
                if (profilePhotos.read(ProfilePhotos.Queued.class, n).packet().expiresAt() <= cutoff) {
                    photoVault.remove(n);
                }
            }
            for (var n : photoVault.names(p + "profile-photo-seen/")) {
                if (profilePhotos.read(Long.class, n) <= cutoff) {
                    photoVault.remove(n);
                }
            }
            var renewal = session.read(
                    ChatEngine.Renewal.class, p + "session-renewal");
            // Each account has at most one renewal record, so a null read means there is nothing
            // to check.
            if (renewal != null && renewal.expiresAt() <= cutoff) {
                vault.remove(p + "session-renewal");
            }
            for (var entryKey : vault.names(p + "entry/")) {
                var entry = engine.read(ChatEngine.Entry.class, entryKey);
                // An expired entry also takes its cached copy, its body and its outbox record with
                // it, all keyed by the entry's id.
                if (entry.expiresAt() <= cutoff) {
                    vault.remove(entryKey);
                    engine.entryCache.remove(entryKey);
                    vault.remove(p + "body/" + entry.id());
                    vault.remove(p + "outbox/" + entry.id());
                }
            }
            // This scan also removes outbox records whose own message has expired, even when their
            // entry has not.
            for (var key : vault.names(p + "outbox/")) {
                var message =
                        engine.read(ChatEngine.Outbox.class, key).message();
                if (message.expiresAt() <= cutoff) {
                    vault.remove(key);
                }
            }
            for (var key : vault.names(p + "ack/")) {
                var acknowledgement =
                        engine.read(ChatEngine.Ack.class, key);
                if (acknowledgement.expiresAt() <= cutoff) {
                    vault.remove(key);
                }
            }
            for (var key : vault.names(p + "seen/")) {
                // Seen records in the main vault store their expiry as ASCII decimal text, like
                // the group seen records.
                if (Long.parseLong(new String(vault.get(key), StandardCharsets.US_ASCII)) <= cutoff) {
                    vault.remove(key);
                }
            }
        }
        return null;
    }
}
