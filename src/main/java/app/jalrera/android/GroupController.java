/*
 * Keeps this account's group chats in the session's vault and syncs them with the relay through
 * the shared ChatSession. Relay snapshots are checked and cached, then applied: for each peer
 * member, an encrypted one-to-one control is queued and posted. The control is an INVITE from the
 * owner or this account's sender-key DISTRIBUTION for the epoch. Group messages are sealed by
 * send, posted later by sync, and opened in storeMessage with the per-epoch SignalGroup stored
 * under "group-signal/<group>/<epoch>/". sync handles incoming controls before snapshots and
 * messages, so a chain that arrives in a round can open that round's messages.
 */
package app.jalrera.android;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.GroupEnvelope;
import app.jalrera.crypto.ImageCipher;
import app.jalrera.crypto.SignalClient;
import app.jalrera.crypto.SignalGroup;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

/**
 * The account's groups: the relay's snapshot of each ("group/<id>"), a sender-key chain per epoch,
 * the encrypted invitation and chain distribution sent one-to-one as controls, and the group
 * outbox, inbox, receipts and acks.
 */
public final class GroupController {
    /**
     * Shared with the rest of the chat code; every relay call, peer lookup and one-to-one
     * encryption goes through it.
     */
    public final ChatSession session;
    /**
     * The session's own vault, held here so vault calls need no session hop; all group state lives
     * under its key prefixes.
     */
    public final AndroidVault vault;

    GroupController(ChatSession session) {
        this.session = session;
        this.vault = session.vault;
    }

    /**
     * Counts code points, not chars, so a title of 64 emoji (128 chars) passes. Null becomes empty
     * and is rejected. Strip removes only surrounding whitespace, so a control such as BEL inside
     * or at the end still fails.
     */
    static String sanitizeName(String name) {
        String title = name == null ? "" : name.strip();
        if (title.isEmpty() || title.codePointCount(0, title.length()) > 64 || title.codePoints().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Use a group name of 1-64 characters");
        }
        return title;
    }

    /**
     * Gives each epoch its own marker and chain key space, so a new epoch never reuses an earlier
     * epoch's sender-key state.
     */
    static String epochKey(UUID groupId, UUID epoch) {
        return groupId + "/" + epoch;
    }

    /**
     * Relative to the relay API base; the member, controls and messages routes are appended to it.
     */
    static String groupPath(UUID groupId) {
        return "/groups/" + groupId;
    }

    public void save(Object value, String key) {
        session.save(value, key);
    }

    public <T> T read(Class<T> type, String key) {
        return session.read(type, key);
    }

    public UUID ownUserId() {
        return session.account.userId();
    }

    /**
     * Returns null when no conversation is stored for the id.
     */
    public GroupChat.Conversation find(UUID groupId) {
        return read(GroupChat.Conversation.class, "group/" + groupId);
    }

    public List<GroupChat.Conversation> conversations() {
        // Loads every stored conversation on each call, so callers that loop over groups reread
        // the vault.
        return vault.names("group/").stream().map(new EntityLookupFunction(this, 1)).toList();
    }

    /** Controls queued for the snapshot's group and epoch that have not expired. */
    public List<GroupChat.QueuedControl> queuedControls(GroupChat.Snapshot snapshot) {
        // Scans queued controls of all groups and loads each one before the snapshot filter runs.
        return vault.names("group-control-out/").stream().map(new EntityLookupFunction(this, 2)).filter(new SnapshotFilter(snapshot, 1)).toList();
    }

    /** Every stored group that is not closed; each is brought up to the relay's revision on cleanup. */
    public List<UUID> openGroupIds() {
        var ids = new ArrayList<UUID>();
        // Excludes closed groups by the stored snapshot, whatever this account's membership is.
        for (var conversation : conversations()) if (!conversation.snapshot().closed()) ids.add(conversation.id());
        return ids;
    }

    private GroupChat.Member self(GroupChat.Conversation conversation) {
        // The first roster member that IdMatcher accepts for this account's id, or null. The null
        // case is what makes contains, isPendingInvite and canPost false.
        return (GroupChat.Member) conversation.snapshot().members().stream().filter(new IdMatcher(ownUserId(), 2)).findFirst().orElse(null);
    }

    public boolean contains(GroupChat.Conversation conversation) {
        return self(conversation) != null;
    }

    public boolean isOwner(GroupChat.Conversation conversation) {
        // Compares the owner id only; it does not require this account to still be in the roster.
        return conversation.snapshot().ownerId().equals(ownUserId());
    }

    /** A member or invitee of an open group may act on its membership: accept (EnableOnCheckListener) or, as owner, change it. */
    public boolean canManage(GroupChat.Conversation conversation) {
        return contains(conversation) && !conversation.snapshot().closed();
    }

    public boolean isPendingInvite(GroupChat.Conversation conversation) {
        var me = self(conversation);
        // An INVITED member is in the roster, so contains is true, but canPost is false until the
        // state becomes ACTIVE.
        return me != null && me.state().equals("INVITED");
    }

    public boolean canPost(GroupChat.Conversation conversation) {
        var me = self(conversation);
        // Both a closed group and any state other than ACTIVE block posting.
        return me != null && me.state().equals("ACTIVE") && !conversation.snapshot().closed();
    }

    public boolean hasInvitation(GroupChat.Conversation conversation) {
        // True once an INVITE control has been applied for this group.
        return vault.get("group-invitation/" + conversation.id()) != null;
    }

    /** Closed groups, groups this account left, and invitations whose encrypted half has not come. */
    public boolean isHidden(GroupChat.Conversation conversation) {
        // Because && binds tighter than ||, the last clause reads as pending invite and no
        // invitation stored.
        return conversation.snapshot().closed() || !contains(conversation) || isPendingInvite(conversation) && !hasInvitation(conversation);
    }

    /** The relay's snapshot must name an owner among at most 200 distinct, well-formed members. */
    public void checkSnapshot(GroupChat.Snapshot snapshot) {
        // Any member that either ValuePredicate accepts rejects the whole snapshot.
        if (snapshot.members().stream().anyMatch(new ValuePredicate(1).or(new ValuePredicate(2)))) throw new SecurityException("Invalid group state");
        var ids = new java.util.HashSet<UUID>();
        // HashSet.add returns false for a repeated user id, which rejects the snapshot.
        for (var member : snapshot.members()) if (!ids.add(member.userId())) throw new SecurityException("Group member repeats");
        // The limit of 200 is applied to distinct ids. The owner must appear among them, and
        // revisions start at 1.
        if (ids.size() > 200 || !ids.contains(snapshot.ownerId()) || snapshot.revision() < 1) throw new SecurityException("Invalid group state");
    }

    /** Stores the snapshot under the group's title (its own, or the one the invitation named). */
    public void cacheSnapshot(GroupChat.Snapshot snapshot) {
        checkSnapshot(snapshot);
        var stored = find(snapshot.id());
        // Only strictly older revisions are ignored. With stored revision 5, an incoming 5 is
        // saved again (refreshing the title), while 4 returns here.
        if (stored != null && stored.snapshot().revision() > snapshot.revision()) return;
        // The title is taken from the first of these present: the "group-title/" value, the
        // invitation's name, the stored name, then "Group". The issue field is written as null
        // here, unlike the paths that carry stored.issue() forward.
        String title = read(String.class, "group-title/" + snapshot.id());
        if (title == null) {
            var invitation = read(GroupChat.Invitation.class, "group-invitation/" + snapshot.id());
            title = invitation != null ? invitation.name() : stored != null ? stored.name() : "Group";
        }
        save(new GroupChat.Conversation(snapshot, title, null), "group/" + snapshot.id());
    }

    /**
     * After a snapshot: the owner sends the encrypted invitation to invited members, and every
     * active member hands its sender-key chain for the epoch to the others (the contact this
     * account knows for that member's device and key). Controls still queued for the epoch go too.
     */
    public void applySnapshot(GroupChat.Snapshot snapshot) {
        cacheSnapshot(snapshot);
        var conversation = find(snapshot.id());
        // Membership is checked on the stored conversation, which may hold a newer revision than
        // the argument when cacheSnapshot kept the stored one.
        if (snapshot.closed() || !contains(conversation)) return;
        vault.transaction(() -> {
            // Markers already waiting in the outbox, so a control is not queued twice for the same
            // member, kind and epoch.
            var waiting = queuedControls(snapshot).stream().map(GroupChat.QueuedControl::marker).toList();
            for (var member : snapshot.members()) {
                // Stream.ofNullable turns an unknown peer into an empty stream, so noneMatch is
                // true and the member is skipped. A known peer that MemberMatcher rejects is
                // skipped as well.
                if (member.userId().equals(ownUserId()) || Stream.ofNullable(session.findPeer(member.userId())).noneMatch(new MemberMatcher(this, member, 0))) continue;
                // Invited members get INVITE, and only when this account owns the group. Other
                // members get DISTRIBUTION, and only when this account can post. Example: a
                // non-owner facing an INVITED member gets null and skips it.
                String kind = member.state().equals("INVITED") ? isOwner(conversation) ? "INVITE" : null : canPost(conversation) ? "DISTRIBUTION" : null;
                // Keyed by group, epoch, recipient and kind. A value already stored under this
                // key, or a queued control carrying it, skips the member.
                String marker = "group-mark/" + epochKey(snapshot.id(), snapshot.epoch()) + "/" + member.userId() + "/" + kind;
                if (kind == null || vault.get(marker) != null || waiting.contains(marker)) continue;
                // The one-to-one session must exist before signal.encrypt seals the body for this
                // member.
                session.peerSessions.ensure(member.userId());
                // The body carries the roster digest, plus this account's chain only for
                // DISTRIBUTION. It expires 86_400_000 ms, which is 24 hours, after now.
                var body = new GroupChat.ControlBody(1, kind, snapshot.id(), snapshot.epoch(), snapshot.revision(), ownUserId(), member.userId(),
                        conversation.name(), snapshot.roster().digest(), kind.equals("DISTRIBUTION") ? groupKey(snapshot) : null,
                        System.currentTimeMillis() + 86_400_000L);
                // The JSON is sealed as UTF-8 bytes, so the recipient's applyControl decodes it
                // with the same charset.
                var packet = session.signal.encrypt(member.userId(), RelayApi.JSON.toJson(body).getBytes(StandardCharsets.UTF_8), Instant.now());
                var send = new GroupChat.ControlSend(UUID.randomUUID(), member.userId(), member.deviceId(), snapshot.epoch(), snapshot.revision(),
                        body.expiresAt(), packet.type(), packet.ciphertext());
                // Stored under a fresh random id, so several controls for one member can be queued
                // side by side.
                save(new GroupChat.QueuedControl(snapshot.id(), marker, send), "group-control-out/" + send.id());
            }
            return null;
        });
        // Read again after the transaction, so it also covers unexpired controls queued by earlier
        // calls.
        var queued = queuedControls(snapshot);
        if (!queued.isEmpty()) {
            var controls = queued.stream().map(new ValueMapper(10)).toList();
            // Sent with the snapshot's revision. If this call throws, the DeferredAction never
            // runs and the controls stay queued for the next apply.
            session.api.call("POST", groupPath(snapshot.id()) + "/controls", new GroupChat.Controls(snapshot.revision(), controls), Void.class);
            // Runs only after the relay accepted the batch, over exactly the controls that were
            // posted.
            vault.transaction(new DeferredAction(9, this, queued));
        }
    }

    public void syncGroup(UUID groupId) {
        // Fetches the group's current snapshot from the relay and applies it whatever its
        // revision.
        applySnapshot(session.api.call("GET", groupPath(groupId), null, GroupChat.Snapshot.class));
    }

    public SignalGroup groupSession(UUID groupId, UUID epoch) {
        // Holds no state of its own. Each call builds a SignalGroup over the vault prefix for that
        // group and epoch, where the chain state lives.
        return new SignalGroup(vault, "group-signal/" + epochKey(groupId, epoch) + "/", ownUserId());
    }

    /** This account's sender-key distribution for the snapshot's epoch; the caller zeroes it. */
    public byte[] groupKey(GroupChat.Snapshot snapshot) {
        return groupSession(snapshot.id(), snapshot.epoch()).distribution();
    }

    /**
     * A known contact's name wins over the name in the roster. A sender found in neither is shown
     * as "Former member".
     */
    public String senderName(UUID groupId, UUID senderId) {
        var peer = session.findPeer(senderId);
        if (peer != null) return peer.name();
        var conversation = find(groupId);
        if (conversation != null) {
            for (var member : conversation.snapshot().members()) if (member.userId().equals(senderId)) return member.name();
        }
        return "Former member";
    }

    public void send(UUID groupId, String text, byte[] image, ChatEnvelope.Expiry expiry, ChatEnvelope.Reference reference, UUID messageId,
                     long sentAtMillis, Runnable onDone) throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        // The session guard is checked before any group state is read.
        session.guard.check();
        var conversation = find(groupId);
        // Only an ACTIVE member of an open group passes. Invitees and members who have left get
        // the same error.
        if (conversation == null || !canPost(conversation)) throw new SecurityException("Group membership is being verified.");
        var snapshot = conversation.snapshot();
        // Queues and posts any pending invitations or distributions for the current epoch before
        // the message is sealed. This may call the relay, so send can fail on the network.
        applySnapshot(snapshot);
        var sentAt = Instant.ofEpochMilli(sentAtMillis);
        // A media id and image key exist only when an image is attached; text-only messages carry
        // nulls.
        UUID mediaId = image == null ? null : UUID.randomUUID();
        var encrypted = image == null ? null : ImageCipher.encrypt(mediaId, image);
        var envelope = new ChatEnvelope(messageId, ownUserId(), session.account.deviceId(), groupId, snapshot.epoch(), expiry, sentAt, null, null,
                text, encrypted == null ? null : new ChatEnvelope.Image(encrypted.key(), encrypted.nonce(), null, 0), mediaId, reference);
        // Example: sent at 1_000 ms with a 60_000 ms expiry gives an expiresAt of 61_000.
        long expiresAt = sentAtMillis + expiry.wire().milliseconds;
        // Stored as outgoing and PENDING with the epoch the message was sealed under.
        var entry = new ChatEngine.Entry(messageId, groupId, expiresAt, expiry, true, image != null, "PENDING", ownUserId(), snapshot.epoch(),
                null, false, null, null);
        // Everything this send writes goes into one vault transaction through GroupSendOperation.
        vault.transaction(new GroupSendOperation(this, groupId, snapshot, new GroupEnvelope(groupId, snapshot.epoch(), envelope), messageId,
                expiry, expiresAt, mediaId, encrypted, entry, envelope, image));
        // The relay post happens later in sync; waking the syncer starts that round.
        session.syncer.wake();
        onDone.run();
    }

    /** Decrypts a group message with the sender's chain and stores it as a group entry. */
    public void storeMessage(GroupChat.Message message) {
        var conversation = find(message.groupId());
        // A message from a blocked sender is rejected before its ciphertext is decrypted.
        if (conversation == null || session.blockList.isBlocked(message.senderId())) throw new SecurityException("Group is unavailable");
        // Uses the sender's chain for the message's epoch. A failure here happens before the try,
        // so no plaintext exists to zero.
        byte[] plain = groupSession(message.groupId(), message.epoch()).decrypt(message.senderId(), message.ciphertext());
        try {
            var groupEnvelope = RelayApi.JSON.fromJson(new String(plain, StandardCharsets.UTF_8), GroupEnvelope.class);
            // The sealed envelope must agree with the relay's metadata: group, epoch, id, sender,
            // device, expiry and media id.
            groupEnvelope.verify(message.groupId(), message.epoch(), message.id(), message.senderId(), message.senderDeviceId(),
                    message.expiry(), message.expiresAt(), message.mediaId(), Instant.now());
            var envelope = groupEnvelope.message();
            // A photo is fetched and decrypted only when the relay names a media id, using the key
            // and nonce carried inside the envelope.
            byte[] image = message.mediaId() == null ? null : ImageCipher.decrypt(message.mediaId(),
                    media(message), envelope.image().key(), envelope.image().nonce());
            // Stored as incoming and DELIVERED. The expiry is derived from the relay's value
            // together with the sender's sentAt and expiresAt.
            var entry = new ChatEngine.Entry(message.id(), message.groupId(), message.expiresAt(),
                    ChatEnvelope.Expiry.received(message.expiry(), envelope.sentAt(), envelope.expiresAt()), false, image != null, "DELIVERED",
                    message.senderId(), message.epoch(), ChatEngine.PhotoInfo.of(envelope.image(), envelope.reference()), false, null, null);
            try {
                session.saveContent(entry, new ChatEngine.Content(envelope, image));
            } finally {
                // The decrypted photo is zeroed even when saving the content fails.
                if (image != null) Arrays.fill(image, (byte) 0);
            }
            // The entry is written only after its content has been saved.
            save(entry, "entry/" + entry.id());
            // Queues the delivered ack; sync sends it to the relay.
            sendAck(entry, "delivered");
        } catch (GeneralSecurityException e) {
            // Checked crypto failures become a SecurityException, which sync turns into a delete
            // ack.
            throw new SecurityException("Group photo could not be opened", e);
        } finally {
            // The plaintext is zeroed on every path, including failed verification.
            Arrays.fill(plain, (byte) 0);
        }
    }

    /** The photo of a group message; until the relay has it, the message waits. */
    private byte[] media(GroupChat.Message message) {
        try {
            // MediaLoader fetches the photo bytes from the relay for this message.
            return new MediaLoader(this, message, 3).load();
        } catch (HttpException e) {
            // Rewrapped as IllegalStateException, which sync catches apart from other failures so
            // the message stays on the relay instead of being deleted.
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public void sendAck(ChatEngine.Entry entry, String action) {
        // Keyed by message id, so a later ack for the same message replaces an earlier one. For
        // group entries peerId holds the group id.
        save(new GroupChat.Ack(entry.peerId(), entry.id(), entry.expiresAt(), action), "group-ack/" + entry.id());
    }

    /** Leaves the group (userId is this account) or, as owner, removes a member. */
    public void removeMember(UUID groupId, UUID userId) {
        var conversation = find(groupId);
        if (conversation == null) throw new IllegalStateException("Group is unavailable");
        // The stored revision is passed along with the request.
        var snapshot = session.api.call("DELETE", groupPath(groupId) + "/members/" + userId + "?revision=" + conversation.snapshot().revision(),
                null, GroupChat.Snapshot.class);
        // Leaving drops the group locally. Removing someone else applies the returned snapshot so
        // the remaining members get new controls.
        if (userId.equals(ownUserId())) removeLocal(groupId);
        else applySnapshot(snapshot);
    }

    /** Drops the group, its history and every key kept for it. */
    public void removeLocal(UUID groupId) {
        // History entries are removed one by one, outside the transaction that then drops the
        // group's keys and records.
        for (var entry : session.loadEntries(groupId)) session.removeEntry(entry, null);
        vault.transaction(() -> new DeferredAction(8, this, groupId).execute());
    }

    /** A removed contact leaves the rosters this account allows. */
    public void forgetContact(UUID userId) {
        for (String key : vault.names("group-allowed/")) {
            // Each allowed roster is stored as a member array under its own "group-allowed/" key.
            var roster = List.of(read(app.jalrera.crypto.GroupRoster.Member[].class, key));
            var kept = roster.stream().filter(new IdMatcher(userId, 7)).toList();
            // The roster is written back only when the filter dropped a member.
            if (kept.size() < roster.size()) save(kept, key);
        }
    }

    /** The group half of a sync round: new group states, outbox, controls, inbox, acks and receipts. */
    void sync() {
        var api = session.api;
        var acked = new ArrayList<UUID>();
        // Each control gets its own transaction, so one failure does not undo the others.
        for (var control : api.call("GET", "/groups/controls", null, GroupChat.Control[].class)) {
            try {
                vault.transaction(() -> {
                    applyControl(control);
                    return null;
                });
            } catch (RuntimeException ignored) {
                // A control that cannot be opened is dropped.
            }
            // Every fetched control id is acked, including those that failed to apply.
            acked.add(control.id());
        }
        if (!acked.isEmpty()) api.call("POST", "/groups/controls/acks", acked, Void.class);
        // Taken before the relay's list is fetched, so groups first seen in this round are not
        // treated as unlisted.
        var known = conversations();
        var listed = new java.util.HashSet<UUID>();
        for (var snapshot : api.call("GET", "/groups", null, GroupChat.Snapshot[].class)) {
            listed.add(snapshot.id());
            var stored = find(snapshot.id());
            // Only new groups or higher revisions are applied; an equal revision is left alone.
            if (stored == null || stored.snapshot().revision() < snapshot.revision()) applySnapshot(snapshot);
        }
        // A stored group the relay no longer lists for this account (the owner removed it) is kept as left: without
        // this account among its members it can't be posted to and its row goes.
        // Read again in the transaction: a group deleted here meanwhile stays deleted.
        for (var conversation : known) {
            if (!listed.contains(conversation.snapshot().id())) vault.transaction(() -> {
                var stored = find(conversation.snapshot().id());
                if (stored == null || !contains(stored)) return null;
                var s = stored.snapshot();
                // Every member except the one IdMatcher ties to this account is kept; revision,
                // epoch, owner and closed flag stay unchanged.
                var others = s.members().stream().filter(new IdMatcher(ownUserId(), 2).negate()).toList();
                save(new GroupChat.Conversation(new GroupChat.Snapshot(s.id(), s.ownerId(), s.revision(), s.epoch(), s.closed(), others),
                        stored.name(), stored.issue()), "group/" + s.id());
                return null;
            });
        }
        for (String key : vault.names("group-out/")) {
            var outbox = read(GroupChat.Outbox.class, key);
            var entry = read(ChatEngine.Entry.class, "entry/" + outbox.message().id());
            try {
                api.call("POST", groupPath(outbox.groupId()) + "/messages", outbox.message(), Void.class);
                // A known entry has its state updated. A message without an entry goes to a
                // DeferredAction instead.
                if (entry != null) vault.transaction(new EntryStateOperation(this, entry, 0));
                else vault.transaction(new DeferredAction(6, this, outbox.message()));
            } catch (Exception e) {
                // 409: the membership changed since the message was sealed; 404 or 403: this account is no longer a member.
                if (!(e instanceof HttpException http) || !List.of(403, 404, 409).contains(http.statusCode) || entry == null) throw e;
                // The outbox message is settled against its entry after the relay rejected it for
                // membership.
                vault.transaction(new VaultTask(this, entry, outbox.message(), 9));
            }
        }
        for (var message : api.call("GET", "/groups/messages", null, GroupChat.Message[].class)) {
            // Skips messages that already have a queued ack, so a message is not stored twice.
            if (vault.get("group-ack/" + message.id()) != null) continue;
            try {
                // Any RuntimeException other than IllegalStateException queues a delete ack, so
                // the message is not retried.
                vault.transaction(new MessageOperation(this, message, 0));
            } catch (IllegalStateException e) {
                // The sender's chain has not come yet; the message waits on the relay.
            } catch (RuntimeException e) {
                save(new GroupChat.Ack(message.groupId(), message.id(), message.expiresAt(), "delete"), "group-ack/" + message.id());
            }
        }
        var acks = new ArrayList<GroupChat.Ack>();
        var keys = new ArrayList<String>();
        for (String key : vault.names("group-ack/")) {
            var ack = read(GroupChat.Ack.class, key);
            // Acks marked "held" stay in the vault and are not sent.
            if (!ack.action().equals("held")) {
                acks.add(ack);
                keys.add(key);
            }
        }
        if (!acks.isEmpty()) {
            // The whole batch is posted first, then each ack is settled in its own transaction;
            // keys stays index-aligned with acks.
            api.call("POST", "/groups/acks", acks, Void.class);
            for (int i = 0; i < acks.size(); i++) {
                vault.transaction(new ChatTransactionTask(this, acks.get(i), keys.get(i), acks.get(i).action().equals("delivered")));
            }
        }
        // Fetched once per round and handed to every stored conversation.
        var statuses = api.call("GET", "/groups/status", null, GroupChat.Status[].class);
        for (var conversation : conversations()) vault.transaction(new VaultTask(this, statuses, conversation.snapshot(), 12));
    }

    /** An invitation's title, or a member's sender-key chain for an epoch. */
    private void applyControl(GroupChat.Control control) {
        // Opened with the sender's one-to-one session, not the group chain.
        byte[] plain = session.signal.decrypt(control.senderId(), new SignalClient.Packet(control.type(), control.ciphertext()));
        try {
            var body = RelayApi.JSON.fromJson(new String(plain, StandardCharsets.UTF_8), GroupChat.ControlBody.class);
            // The sealed body must match the relay's group and sender, name this account as
            // recipient, and not have expired.
            if (!body.groupId().equals(control.groupId()) || !body.senderId().equals(control.senderId())
                    || !body.recipientId().equals(ownUserId()) || body.expiresAt() <= System.currentTimeMillis()) {
                throw new SecurityException("Invalid group control");
            }
            switch (body.kind()) {
                case "INVITE" -> {
                    // The title is checked again on receipt, so a bad name throws and the control
                    // is dropped.
                    save(new GroupChat.Invitation(sanitizeName(body.name()), body.expiresAt()), "group-invitation/" + body.groupId());
                    var stored = find(body.groupId());
                    // Renames a group already cached, keeping its snapshot and issue;
                    // cacheSnapshot reads this invitation later for groups not yet stored.
                    if (stored != null) save(new GroupChat.Conversation(stored.snapshot(), sanitizeName(body.name()), stored.issue()), "group/" + body.groupId());
                }
                // Stores the sender's chain for that epoch, which storeMessage then uses to open
                // their messages.
                case "DISTRIBUTION" -> groupSession(body.groupId(), body.epoch()).process(control.senderId(), body.distribution());
                // Unknown kinds throw, and sync drops the control.
                default -> throw new SecurityException("Unknown group control");
            }
        } finally {
            // The decrypted control is zeroed even when validation throws.
            Arrays.fill(plain, (byte) 0);
        }
    }
}
