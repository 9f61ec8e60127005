package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/**
 * Vault operation that deletes every record whose expiry is at or before cutoff, for each account
 * prefix, across the group, profile-photo and main vaults.
 */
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
            var group = engine.groups;
            var groups = group.vault;
            for (var n : groups.names(p + "group-invitation/")) {
                var i = group.read(GroupChat.Invitation.class, n);
                // The comparison is inclusive, so a record expiring exactly at cutoff is removed.
                // The same rule holds in every loop below.
                if (i.expiresAt() <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-distribution/")) {
                var d = group.read(GroupChat.Distribution.class, n);
                if (d.expiresAt() <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-out/")) {
                var o = group.read(GroupChat.Outbox.class, n);
                if (o.message().expiresAt() <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-ack/")) {
                var ack = group.read(GroupChat.Ack.class, n);
                if (ack.expiresAt() <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-control-ack/")) {
                var ack = group.read(GroupChat.Ack.class, n);
                if (ack.expiresAt() <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-control-out/")) {
                var o = group.read(GroupChat.QueuedControl.class, n);
                if (o.packet().expiresAt() <= cutoff) {
                    groups.remove(n);
                    // The paired packet key comes from the stored marker: "group-mark/x" becomes p
                    // + "group-packet/x". The marker itself stays until the group-mark pass finds
                    // its own expiry has passed.
                    groups.remove(p + o.marker().replace("group-mark/", "group-packet/"));
                }
            }
            // Markers and seen records hold their expiry as ASCII decimal text.
            for (var n : groups.names(p + "group-mark/")) {
                // Long.parseLong throws on anything but a decimal number, which ends the whole
                // operation.
                if (Long.parseLong(new String(groups.get(n), StandardCharsets.US_ASCII)) <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-control-seen/")) {
                if (Long.parseLong(new String(groups.get(n), StandardCharsets.US_ASCII)) <= cutoff) {
                    groups.remove(n);
                }
            }
            for (var n : groups.names(p + "group-approval/")) {
                var a = group.read(GroupChat.Approval.class, n);
                var id = String.valueOf(a.roster().groupId());
                var active =
                        group.read(GroupChat.Conversation.class, p + "group/" + id);
                // An expired approval is kept while its group exists, is open and is still on the
                // approval's epoch. Otherwise its signal, key, mark and packet records for that
                // epoch go with it.
                if (a.expiresAt() <= cutoff
                        && (active == null
                        || active.snapshot().closed()
                        || !active.snapshot().epoch().equals(a.roster().epoch()))) {
                    var epoch =
                            GroupController.epochKey(a.roster().groupId(), a.roster().epoch()) + "/";
                    for (var prefix : List.of("group-signal/", "group-key/", "group-mark/", "group-packet/")) {
                        for (var key : groups.names(p + prefix + epoch)) {
                            groups.remove(key);
                        }
                    }
                    groups.remove(n);
                }
            }
            var profilePhotos = session.profilePhotos;
            var profiles = profilePhotos.vault;
            for (var n : profiles.names(p + "profile-photo-cache/")) {
                var a = profilePhotos.read(ProfilePhotos.Cached.class, n);
                if (a.expiresAt() <= cutoff) {
                    profiles.remove(n);
                    // One increment is queued per removed cache record and runs only after the
                    // vault commits.
                    profiles.afterCommit(
                          new CounterIncrementer(profilePhotos, 0));
                }
                // Every photo read here is zero-filled after the check, whether or not its record
                // was removed.
                if (a.photo() != null) {
                    Arrays.fill(a.photo(), (byte) 0);
                }
            }
            for (var n : profiles.names(p + "profile-photo-request/")) {
                if (profilePhotos.read(ProfilePhotos.Request.class, n).expiresAt() <= cutoff) {
                    profiles.remove(n);
                }
            }
            for (var n : profiles.names(p + "profile-photo-grant/")) {
                if (profilePhotos.read(ProfilePhotos.Grant.class, n).expiresAt() <= cutoff) {
                    profiles.remove(n);
                }
            }
            for (var n : profiles.names(p + "profile-photo-out/")) {
                if (profilePhotos.read(ProfilePhotos.Queued.class, n).packet().expiresAt() <= cutoff) {
                    profiles.remove(n);
                }
            }
            for (var n : profiles.names(p + "profile-photo-seen/")) {
                if (profilePhotos.read(Long.class, n) <= cutoff) {
                    profiles.remove(n);
                }
            }
            var renewal = session.read(
                    ChatEngine.Renewal.class, p + "session-renewal");
            // A missing renewal record is skipped.
            if (renewal != null && renewal.expiresAt() <= cutoff) {
                vault.remove(p + "session-renewal");
            }
            for (var i : vault.names(p + "entry/")) {
                var a = engine.read(ChatEngine.Entry.class, i);
                if (a.expiresAt() <= cutoff) {
                    vault.remove(i);
                    // The cached entry is dropped too, so a purged entry can no longer be served
                    // from memory.
                    engine.entryCache.remove(i);
                    // The body and outbox records are keyed by the entry id and leave with the
                    // entry.
                    vault.remove(p + "body/" + a.id());
                    vault.remove(p + "outbox/" + a.id());
                }
            }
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
                if (Long.parseLong(new String(vault.get(key), StandardCharsets.US_ASCII)) <= cutoff) {
                    vault.remove(key);
                }
            }
        }
        return null;
    }
}
