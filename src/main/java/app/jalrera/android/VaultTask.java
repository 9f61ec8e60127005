/*
 * Runs one of many small operations chosen by the integer kind, reading its inputs from three
 * untyped slots (owner, extra, value) whose real types depend on that kind. execute handles the
 * steps that change vault state: admin peers, chat acks, incoming messages, contact removal,
 * expiry, group receipts and rosters, profile photo sharing and block lists. run handles steps
 * that may call the network or start their own vault transaction: sign-in or account deletion,
 * group leave or removal, identity confirmation and identity review. The review step in run builds
 * a kind 0 task and passes it to sync.vault.transaction, and kind 8 queues a MainActivityTask
 * through afterCommit. Any throwable, checked or not, leaves execute and run unchanged through
 * sneakyThrow.
 */
package app.jalrera.android;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.WindowInsetsCompat;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.GroupRoster;
import app.jalrera.crypto.ImageCipher;
import app.jalrera.crypto.ProfileEnvelope;
import app.jalrera.crypto.SecureVault;
import app.jalrera.crypto.SignalClient;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.time.Instant;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class VaultTask implements SecureVault.Operation, ThrowingRunnable, OnApplyWindowInsetsListener {
	/**
	 * Picks the branch in execute or run; the same number can mean different work in each, since
	 * both have a default branch.
	 */
	public final int kind;
	/**
	 * The object the operation acts on; its cast type is fixed by kind, and a mismatched pairing
	 * fails with ClassCastException at the first cast.
	 */
	public final Object owner;
	public final Object extra;
	public final Object value;

	/**
	 * Argument order is owner, extra, value, so a call such as new VaultTask(sync, current,
	 * userId, 0) puts the peer in extra and the UUID in value, as case 0 expects.
	 */
	public VaultTask(Object owner, Object extra, Object value, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.extra = extra;
		this.value = value;
	}

	/**
	 * Decrypts a profile packet from the peer's Signal session, parses it as a ProfileEnvelope,
	 * and verifies it against the packet id, the sender's user and device, this account's user and
	 * device, the packet expiry and the current time before acting. A REQUEST stores a sharing
	 * grant. An UPDATE caches the sent photo only if it answers the stored request. Any other
	 * action forgets the peer when the request id matches.
	 */
	private Object handleProfilePhoto() {
        ChatEngine.Peer peer = (ChatEngine.Peer) this.extra;
        ProfilePhotos.Packet packet = (ProfilePhotos.Packet) this.value;
        ProfilePhotoSync contacts = (ProfilePhotoSync) this.owner;
            var vault = contacts.vault;
			var session = contacts.session;
			var plain = session.signal.decrypt(peer.userId(), new SignalClient.Packet(
					packet.type(), packet.ciphertext()));
			ProfileEnvelope envelope = null;
			try {
				var json = new String(plain, StandardCharsets.UTF_8);
				envelope = RelayApi.JSON.fromJson(json, ProfileEnvelope.class);
				// Gson-style parsing can return null for empty JSON, so null is treated as a
				// forged envelope rather than left to fail later.
				if (envelope == null) {
					throw new SecurityException("Invalid profile envelope");
				}
				envelope.verify(packet.id(), peer.userId(), peer.deviceId(),
						session.account.userId(), session.account.deviceId(),
						packet.expiresAt(), Instant.now());
				if (envelope.action() == ProfileEnvelope.Action.REQUEST) {
					ProfilePhotos.Grant existing = contacts.read(ProfilePhotos.Grant.class,
							"profile-photo-grant/" + peer.userId());
					// The 128-grant cap only blocks peers with no grant yet; a peer already
					// holding one may still refresh it when the store is full.
					if (existing == null && vault.names("profile-photo-grant/").size() >= 128) {
						throw new SecurityException("Profile sharing capacity reached");
					}
					contacts.save(
							new ProfilePhotos.Grant(envelope.requestId(),
									peer.deviceId(), peer.identityKey(),
									packet.expiresAt(), 0L),
							"profile-photo-grant/" + peer.userId());
					if (existing == null && vault.get("profile-photo-cache/" + peer.userId()) == null) {
						var request = contacts.read(ProfilePhotos.Request.class,
								"profile-photo-request/" + peer.userId());
						if (request != null) {
							contacts.save(new ProfilePhotos.Request(request.id(),
											request.deviceId(), request.identityKey(),
											request.expiresAt(), 0L),
									"profile-photo-request/" + peer.userId());
						}
					}
				} else if (envelope.action() == ProfileEnvelope.Action.UPDATE) {
					var request = contacts.read(ProfilePhotos.Request.class,
							"profile-photo-request/" + peer.userId());
					var cached = contacts.read(ProfilePhotos.Cached.class,
							"profile-photo-cache/" + peer.userId());
					// The update is taken only if it answers our stored request id, does not
					// outlive that request, comes from the device and identity key the request was
					// made to, and is not older than the cached revision; an equal revision still
					// replaces the cache.
					if (request != null && request.id().equals(envelope.requestId())
							&& request.expiresAt() >= packet.expiresAt()
							&& contacts.isCurrentDevice(peer, request.deviceId(), request.identityKey())
							&& (cached == null || cached.revision() <= envelope.revision())) {
						if (envelope.photo() != null) {
							// Decoding rejects photos that are not valid images
							AppHelpers.decodeProfilePhoto(envelope.photo()).recycle();
						}
						contacts.save(new ProfilePhotos.Cached(
										peer.deviceId(), peer.identityKey(),
										envelope.revision(), envelope.photo(),
										packet.expiresAt()),
								"profile-photo-cache/" + peer.userId());
						// A refresh time of 0L means none is set; it becomes 12 hours before the
						// request expires, for example expiresAt 100,000,000 gives 100,000,000 −
						// 43,200,000 = 56,800,000.
						if (request.refreshAt() == 0L) {
							contacts.save(new ProfilePhotos.Request(request.id(),
											request.deviceId(), request.identityKey(),
											request.expiresAt(),
											request.expiresAt() - 12L * 60L * 60L * 1_000L),
									"profile-photo-request/" + peer.userId());
						}
						// The counter change is handed to afterCommit instead of run here, so it
						// is not applied inside the vault operation.
						vault.afterCommit(new CounterIncrementer(contacts, 6));
					}
					// Clears the in-memory bytes of the previously cached photo read above,
					// whether or not the cache was replaced.
					if (cached != null && cached.photo() != null) {
						Arrays.fill(cached.photo(), (byte) 0);
					}
				} else {
					// Covers every action other than REQUEST and UPDATE, such as the REVOKE sent
					// by case 19, but only a revoke naming our current request id clears the
					// peer's state.
					var request = contacts.read(ProfilePhotos.Request.class,
							"profile-photo-request/" + peer.userId());
					if (request != null && request.id().equals(envelope.requestId())) {
						contacts.forget(peer.userId());
						vault.afterCommit(new CounterIncrementer(contacts, 1));
					}
				}
				// The seen marker is written for every envelope that passed verification,
				// including an UPDATE that was ignored, so the same packet id is recorded once
				// handled.
				contacts.save(packet.expiresAt(), "profile-photo-seen/" + packet.id());
			} finally {
				// Plaintext and photo bytes are zeroed even when verification or a save throws.
				Arrays.fill(plain, (byte) 0);
				if (envelope != null && envelope.photo() != null) {
					Arrays.fill(envelope.photo(), (byte) 0);
				}
			}
        return null;
    }

    @Override
    public WindowInsetsCompat onApplyWindowInsets(View view, WindowInsetsCompat insets) {
        PhotoViewerDialog viewer = (PhotoViewerDialog) this.owner;
        ViewGroup.MarginLayoutParams params = (FrameLayout.LayoutParams) this.extra;
        View button = (ImageButton) this.value;
        // The system bars together with the display cutout
        var bars = insets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
        var styler = viewer.styler;
        params.setMargins(styler.dp(8) + bars.left, styler.dp(8) + bars.top, styler.dp(8) + bars.right, 0);
        button.setLayoutParams(params);
        if (viewer.counter != null) {
            FrameLayout.LayoutParams counterParams = (FrameLayout.LayoutParams) viewer.counter.getLayoutParams();
            counterParams.topMargin = styler.dp(14) + bars.top;
            viewer.counter.setLayoutParams(counterParams);
        }
        return insets;
    }

    @Override
    public Object execute() {
        try {
        switch (this.kind) {
            case 0: {
                AdminSync sync = (AdminSync) this.owner;
                ChatEngine.Peer admin = (ChatEngine.Peer) this.extra;
                UUID userId = (UUID) this.value;
                // Stores the reviewed peer with the true flag and then drops its admin-changed
                // marker. Run's default branch builds this kind once the review checks pass.
                sync.savePeer(admin, true);
                sync.vault.remove("admin-changed/" + userId);
                return null;
            }
            case 1: {
                return AndroidVault.applyDeletion((AndroidVault) this.owner, (UUID) this.value, (AndroidVault.AccountDeletion) this.extra);
            }
            case 2: {
                ChatSession session = (ChatSession) this.owner;
                Map<String, ChatEngine.Ack> previous = (Map<String, ChatEngine.Ack>) this.extra;
                Map<String, ChatEngine.Ack> added = (Map<String, ChatEngine.Ack>) this.value;
                // A previous ack is deleted only if the stored one still equals the snapshot, so
                // an ack rewritten in the meantime survives.
                for (Map.Entry<String, ChatEngine.Ack> entry : previous.entrySet()) {
                    if (entry.getValue().equals(session.read(ChatEngine.Ack.class, entry.getKey()))) {
                        session.vault.remove(entry.getKey());
                    }
                }
                for (Map.Entry<String, ChatEngine.Ack> entry : added.entrySet()) {
                    // Each added ack is re-saved with state "held" only if it is still stored
                    // unchanged, keeping its id and expiry.
                    if (entry.getValue().equals(session.read(ChatEngine.Ack.class, entry.getKey()))) {
                        session.save(new ChatEngine.Ack(entry.getValue().id(), entry.getValue().expiresAt(), "held"),
                                entry.getKey());
                    }
                }
                return null;
            }
            case 3: {
                ChatSession session = (ChatSession) this.owner;
                ChatEngine.Account account = (ChatEngine.Account) this.extra;
                ChatEngine.Profile profile = (ChatEngine.Profile) this.value;
                session.save(account, "account");
                // The display name is optional; with no name, any stored profile-name is left as
                // it was.
                if (profile.displayName() != null) {
                    session.save(profile.displayName(), "profile-name");
                }
                return null;
            }
            case 4: {
                ChatSession session = (ChatSession) this.owner;
                ChatEngine.Entry local = (ChatEngine.Entry) this.extra;
                ChatEngine.Send original = (ChatEngine.Send) this.value;
                // Deletes the local entry with reason "delete" and then queues the original send
                // again under its own outbox key, with a null second Outbox field.
                session.deleteLocally(local, "delete");
                session.save(new ChatEngine.Outbox(original, null),
                        "outbox/" + original.id());
                return null;
            }
            case 5: {
                ChatSession session = (ChatSession) this.owner;
                ChatEngine.Incoming incoming = (ChatEngine.Incoming) this.extra;
                byte[] mediaCipher = (byte[]) this.value;
				// The auth layer must be ready before the Signal session is used to decrypt.
				session.auth.ensureReady();
                var plain = session.signal.decrypt(incoming.senderId(), new SignalClient.Packet(
						incoming.type(), incoming.ciphertext()));
				try {
					var json = new String(plain, StandardCharsets.UTF_8);
					var envelope = RelayApi.JSON.fromJson(json, ChatEnvelope.class);
					envelope.verify(incoming.id(), incoming.senderId(), incoming.senderDeviceId(),
							session.account.userId(), session.account.deviceId(),
							incoming.expiry(), incoming.expiresAt(), incoming.mediaId(), Instant.now());
					// Control envelopes return here, so no entry, content, ack or seen marker is
					// written for them.
					if (envelope.kind() != null) {
						session.handleControl(incoming, envelope);
						return null;
					}
					// The image is decrypted only when media bytes arrived, using the media id
					// with the key and nonce carried in the verified envelope.
					var image = mediaCipher == null ? null : ImageCipher.decrypt(
							incoming.mediaId(), mediaCipher,
							envelope.image().key(), envelope.image().nonce());
					var entry = new ChatEngine.Entry(incoming.id(), incoming.senderId(),
							incoming.expiresAt(), ChatEnvelope.Expiry.received(
									incoming.expiry(), envelope.sentAt(), envelope.expiresAt()),
							false, image != null, "DELIVERED", session.account.userId())
							.withPhoto(ChatEngine.PhotoInfo.of(envelope.image(), envelope.reference()));
					// The decrypted image is zeroed right after saveContent, even if saving fails.
					try {
						session.saveContent(entry, new ChatEngine.Content(envelope, image));
					} finally {
						if (image != null) {
							Arrays.fill(image, (byte) 0);
						}
					}
					session.save(entry, "entry/" + incoming.id());
					session.save(new ChatEngine.Ack(incoming.id(), incoming.expiresAt(), "delivered"),
							"ack/" + incoming.id());
					// The seen marker stores the expiry as ASCII decimal text, for example 123456
					// becomes the six bytes "123456"; case 8 removes it again for unacknowledged
					// incoming entries.
					session.vault.put("seen/" + incoming.id(),
							Long.toString(incoming.expiresAt()).getBytes(StandardCharsets.US_ASCII));
				} finally {
					Arrays.fill(plain, (byte) 0);
				}
                return null;
            }
            case 6: {
                ChatSession session = (ChatSession) this.owner;
                UUID id = (UUID) this.value;
                ChatEngine.Peer peer = (ChatEngine.Peer) this.extra;
                var vault = session.vault;
                // Drops every queued outgoing message addressed to the removed contact before the
                // contact's own keys go.
                for (String key : vault.names("outbox/")) {
                    var envelope = session.read(ChatEngine.Outbox.class, key);
                    if (id.equals(envelope.message().recipientId())) {
                        vault.remove(key);
                    }
                }
                // With a known peer, photo cleanup goes through profilePhotos.forget. Without one,
                // the cache, request and grant keys and the queued outgoing photo packets for that
                // id are removed directly.
                if (peer != null) {
                    session.profilePhotos.forget(peer);
                } else {
                    for (String prefix : List.of("profile-photo-cache/", "profile-photo-request/",
                            "profile-photo-grant/")) {
                        vault.remove(prefix + id);
                    }
                    for (String key : vault.names("profile-photo-out/")) {
                        var queued = session.read(ProfilePhotos.Queued.class, key);
                        if (id.equals(queued.packet().recipientId())) {
                            vault.remove(key);
                        }
                    }
                }
                vault.remove("contact/" + id);
                vault.remove("contact-name/" + id);
                vault.remove("muted/" + id);
                vault.remove("pinned/" + id);
                vault.remove("unread-mark/" + id);
                // Admin and group state for the id is cleared after the vault keys, within the
                // same operation.
                session.adminSync.forget(id);
                session.groups.forgetContact(id);
                return null;
            }
            case 7: {
                ChatSession session = (ChatSession) this.owner;
                ChatEngine.Entry entry = (ChatEngine.Entry) this.extra;
                String reason = (String) this.value;
                var vault = session.vault;
                // Removes the body, the entry and its cached copy, and any pending direct or group
                // send, so a deleted message is neither shown nor sent.
                vault.remove("body/" + entry.id());
                vault.remove("entry/" + entry.id());
                session.entryCache.remove("entry/" + entry.id());
                vault.remove("outbox/" + entry.id());
                vault.remove("group-out/" + entry.id());
                // An ack carrying the reason is sent only when a reason is given and the entry has
                // not yet expired; group entries ack through the group controller instead of an
                // ack key.
                if (reason != null && entry.expiresAt() > System.currentTimeMillis()) {
                    if (entry.groupEpoch() != null) {
                        session.groups.sendAck(entry, reason);
                    } else {
                        session.save(new ChatEngine.Ack(entry.id(), entry.expiresAt(), reason),
                                "ack/" + entry.id());
                    }
                }
                return null;
            }
            case 8: {
                ChatSession session = (ChatSession) this.owner;
                List<ChatEngine.Entry> expired = (List<ChatEngine.Entry>) this.extra;
                // Passed through untouched to the MainActivityTask queued below.
                Exception[] failed = (Exception[]) this.value;
                var vault = session.vault;
                for (ChatEngine.Entry entry : expired) {
                    vault.remove("body/" + entry.id());
                    vault.remove("entry/" + entry.id());
                    session.entryCache.remove("entry/" + entry.id());
                    vault.remove("outbox/" + entry.id());
                    vault.remove("group-out/" + entry.id());
                    // For incoming entries the seen marker is dropped only when neither an ack nor
                    // a group ack is still stored; outgoing entries never touch it.
                    if (!entry.outgoing() && vault.get("ack/" + entry.id()) == null
                            && vault.get("group-ack/" + entry.id()) == null) {
                        vault.remove("seen/" + entry.id());
                    }
                }
                vault.afterCommit(new MainActivityTask(session, expired, failed, 0));
                return null;
            }
            case 9: {
                GroupController controller = (GroupController) this.owner;
                ChatEngine.Entry entry = (ChatEngine.Entry) this.extra;
                GroupChat.Send send = (GroupChat.Send) this.value;
                // Marks the entry as not sent and removes the queued group send for the send's id.
                controller.save(entry.withState("Not sent: membership changed"),
                        "entry/" + entry.id());
                controller.vault.remove("group-out/" + send.id());
                return null;
            }
            case 10: {
                GroupController controller = (GroupController) this.owner;
                String distributionKey = (String) this.extra;
                byte[] nextChain = (byte[]) this.value;
                // The next chain is stored with an expiry 86,400,000 ms, that is 24 hours, from
                // now under the given key.
                controller.save(new GroupChat.Distribution(nextChain,
                                System.currentTimeMillis() + 86_400_000),
                        distributionKey);
                return null;
            }
            case 11: {
                GroupController controller = (GroupController) this.owner;
                UUID groupId = (UUID) this.value;
                String title = (String) this.extra;
                controller.save(title, "group-title/" + groupId);
                var session = controller.session;
                // The creator starts as the only allowed member
                controller.save(List.of(new GroupRoster.Member(controller.ownUserId(), session.account.deviceId(),
                                Base64.getEncoder().encodeToString(session.signal.publicIdentity()))),
                        "group-allowed/" + groupId);
                return null;
            }
            case 12: {
				GroupController controller = (GroupController) this.owner;
				GroupChat.Status[] statuses = (GroupChat.Status[]) this.extra;
				GroupChat.Snapshot snapshot = (GroupChat.Snapshot) this.value;
				// Each receipt must have an id, 1 to 199 recipients, and 0 ≤ read ≤ delivered ≤
				// recipients, plus a state from the four listed. The first bad one throws, after
				// earlier receipts have already been passed to controller.save.
				for (var status : statuses) {
					if (status.id() == null || status.recipients() < 1
							|| status.recipients() > 199
							|| status.read() < 0 || status.delivered() < status.read()
							|| status.delivered() > status.recipients()
							|| status.state() == null || !Set.of("QUEUED", "DELIVERED", "READ",
							"DELETED").contains(status.state())) {
						throw new SecurityException("Invalid group receipt");
					}
					var entry = controller.read(ChatEngine.Entry.class, "entry/" + status.id());
					// Only an outgoing group entry of this same group, with an exactly matching
					// expiry, takes the receipt.
					if (entry != null && entry.outgoing() && entry.groupEpoch() != null
							&& entry.peerId().equals(snapshot.id())
							&& entry.expiresAt() == status.expiresAt()) {
						String state;
						if (status.state().equals("DELETED")) {
							state = "DELETED";
						} else {
							// For example 3 recipients, 2 delivered and 1 read give "2 delivered /
							// 1 of 3 read".
							state = status.delivered() + " delivered / "
									+ status.read() + " of "
									+ status.recipients() + " read";
						}
						controller.save(entry.withState(state), "entry/" + entry.id());
					}
				}
                return null;
            }
            case 19: {
				ProfilePhotoSync contacts = (ProfilePhotoSync) this.owner;
                ChatEngine.Peer peer = (ChatEngine.Peer) this.extra;
                ProfilePhotos.Grant grant = (ProfilePhotos.Grant) this.value;
				var vault = contacts.vault;
				// Queued outgoing photo packets for the peer are dropped before the revoke, so
				// only the revoke itself goes out.
				for (var key : vault.names("profile-photo-out/")) {
					var queued = contacts.read(ProfilePhotos.Queued.class, key);
					if (queued.packet().recipientId().equals(peer.userId())) {
						vault.remove(key);
					}
				}
				// A REVOKE is sent only while the grant is unexpired, the peer's device and
				// identity key still match it, and a Signal session exists; the peer is forgotten
				// either way.
				if (grant != null && grant.expiresAt() > System.currentTimeMillis()
						&& contacts.isCurrentDevice(peer, grant.deviceId(), grant.identityKey())
						&& contacts.session.signal.hasSession(peer.userId())) {
					contacts.send(peer, ProfileEnvelope.Action.REVOKE,
							grant.requestId(), 0L, null, grant.expiresAt());
				}
				contacts.forget(peer.userId());
                return null;
            }
            case 20: {
                return this.handleProfilePhoto();
            }
            case 21: {
                BlockList blockList = (BlockList) this.owner;
                List<UUID> oldUsers = (List<UUID>) this.extra;
                HashSet<UUID> newUsers = (HashSet<UUID>) this.value;
				var vault = blockList.vault;
				// Users missing from the new set lose their marker. Every user in the new set gets
				// a one-byte marker written again, including those already blocked.
				for (var userId : oldUsers) {
					if (!newUsers.contains(userId)) {
						vault.remove("blocked/" + userId);
					}
				}
				for (var userId : newUsers) {
					vault.put("blocked/" + userId, new byte[]{1});
				}
                return null;
            }
            case 22: {
                return AndroidVault.applyChanges((AndroidVault) this.owner, (Map) this.extra, (HashSet<String>) this.value);
            }
            default: {
                // Writes the roster backup under group-allowed/ followed by value, which restores
                // the member list for that key.
                GroupController controller = (GroupController) this.owner;
                UUID authorId = (UUID) this.value;
                List<GroupRoster.Member> rosterBackup = (List<GroupRoster.Member>) this.extra;
                controller.save(rosterBackup, "group-allowed/" + authorId);
                return null;
            }
        }
        } catch (Throwable thrown) {
            // sneakyThrow always throws itself, so this throw keyword only satisfies the compiler
            // and the original throwable escapes unwrapped.
            throw sneakyThrow(thrown);
        }
    }

	/**
	 * When the second argument is statically a UUID this overload wins and that UUID lands in
	 * value, not extra, so argument order differs from the first constructor.
	 */
	public VaultTask(Object owner, UUID value, Object extra, int kind) {
		this.kind = kind;
		this.owner = owner;
		this.value = value;
		this.extra = extra;
	}

	@Override
	public void run() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
		try {
		switch (this.kind) {
			case 13: {
                MainActivity activity = (MainActivity) this.owner;
                final AuthAttempt attempt = (AuthAttempt) this.extra;
                final ChatSession session = (ChatSession) this.value;
                try {
                    final UUID userId = attempt.userId;
                    final GoogleSignIn.Challenge challenge = attempt.challenge;
                    final String token = attempt.origin;
                    // A userId on the attempt means account deletion. It proceeds only if the
                    // session is still signed in to that same account and origin; otherwise the
                    // attempt signs in.
                    if (userId != null) {
                        if (session.account == null || !userId.equals(session.account.userId())
                                || !token.equals(session.account.origin()) || !session.isSignedIn()) {
                            throw new SecurityException("The account selected for deletion changed");
                        }
                        session.auth.deleteAccount(challenge, attempt.idToken);
                    } else {
                        session.signIn(token, challenge, attempt.idToken, attempt.newAccount);
                        // After a sign-in that should activate, the account is activated and
                        // BlockListTask kind 0 runs in its own vault transaction.
                        if (activity.activateAfterSignIn) {
                            session.auth.activate();
                            // Google sign-up is only offered with the agreement ticked.
                            session.vault.transaction(new BlockListTask(session.blockList, 0));
                        }
                    }
                } finally {
                    // The ID token is cleared from the attempt whether sign-in or deletion
                    // succeeded or failed.
                    attempt.idToken = null;
                }
				break;
			}
			case 14: {
                AtomicReference<GoogleSignIn.Challenge> result = (AtomicReference<GoogleSignIn.Challenge>) this.owner;
                String serverUrl = (String) this.extra;
                UUID accountId = (UUID) this.value;
                GoogleSignIn.Challenge challenge;
                // The challenge comes from a RelayApi built without the second argument and closed
                // by try-with-resources. The shared reference is set only when the fetch returns.
                try (var client = new RelayApi(serverUrl, null)) {
                    challenge = AppHelpers.fetchGoogleChallenge(client, accountId);
                }
                result.set(challenge);
				break;
			}
			case 15: {
                ChatSession session = (ChatSession) this.owner;
                GroupChat.Conversation conversation = (GroupChat.Conversation) this.extra;
                final UUID id = (UUID) this.value;
                // An owner deletes the whole group on the server, passing the stored snapshot's
                // revision, for example "?revision=7", and then removes it locally. Any other
                // member only removes their own membership.
                if (session.groups.isOwner(conversation)) {
                    GroupController groups = session.groups;
                    GroupChat.Conversation stored = groups.find(id);
                    // An owner asking to delete a group that is not stored fails here with
                    // NullPointerException before any server call.
                    Objects.requireNonNull(stored);
                    groups.session.api.call("DELETE", GroupController.groupPath(id) + "?revision="
                            + stored.snapshot().revision(), null, Void.class);
                    groups.removeLocal(id);
                } else {
                    session.groups.removeMember(id, session.account.userId());
                }
				break;
			}
			case 16: {
                ChatSession session = (ChatSession) this.owner;
                GroupChat.Member member = (GroupChat.Member) this.extra;
                final UUID groupId = (UUID) this.value;
                session.groups.removeMember(groupId, member.userId());
				break;
			}
			case 17: {
                ChatSession session = (ChatSession) this.owner;
                ChatEngine.Peer peer = (ChatEngine.Peer) this.extra;
                String hash = (String) this.value;
                session.confirmIdentity(peer, hash);
				break;
			}
			default: {
                ChatSession session = (ChatSession) this.owner;
                ChatEngine.Peer expectedPeer = (ChatEngine.Peer) this.extra;
                ChatEngine.Peer reviewed = (ChatEngine.Peer) this.value;
                final AdminSync sync = session.adminSync;
                final UUID userId = expectedPeer.userId();
                final String displayedCode = reviewed.identityKey();
                // Review is refused unless admin sync is ready, the user is not blocked, and an
                // identity change is pending for them.
                if (!sync.isReady() || sync.isBlocked(userId) || !sync.hasIdentityChange(userId)) {
                    throw new SecurityException("This contact cannot be reviewed here");
                }
                ChatEngine.Peer current = sync.pendingPeer(userId);
                // The identity code the user saw must still equal the pending peer's key,
                // otherwise the review is stale.
                if (current == null || displayedCode == null || !current.identityKey().equals(displayedCode)) {
                    throw new AppSecurityException("Review this contact's new identity again");
                }
                ChatEngine.Peer stored = sync.storedPeer(userId);
                // If the stored identity no longer matches the one reviewed, the stored peer is
                // refreshed and the user must review again. The version moves only when the
                // recordPendingChange reports a change.
                if (stored == null || !Fingerprints.of(stored).equals(Fingerprints.of(expectedPeer))) {
                    if (stored != null && sync.recordPendingChange(stored)) {
                        sync.version++;
                    }
                    throw new AppSecurityException("Their identity changed again. Review it again.");
                }
                // Kind 0 stores the pending peer and clears its change marker in one transaction,
                // and the version moves only after that transaction returns.
                sync.vault.transaction(new VaultTask(sync, current, userId, 0));
                sync.version++;
				break;
			}
		}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	// Rethrows any throwable, checked ones included, without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
