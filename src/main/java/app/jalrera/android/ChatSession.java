package app.jalrera.android;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.ImageCipher;
import app.jalrera.crypto.PublicBundle;
import app.jalrera.crypto.SignalClient;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.Normalizer;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;

/**
 * The unlocked account: its records in the vault (JSON by RelayApi.JSON), its Signal keys, the
 * relay client while signed in, and the sync of the direct-message outbox, inbox, acks and
 * statuses with the relay. Groups, blocks, profile photos, the admin directory and backups hang
 * off it.
 */
public final class ChatSession implements AutoCloseable {
    /** The switchable features this build knows. */
    static final Set<FeatureFlag> FEATURE_FLAGS = EnumSet.allOf(FeatureFlag.class);
    static final long FALLBACK_KEY_LIFETIME_MS = 7L * 86_400_000L;
    static final long RENEW_BEFORE_MS = 7L * 86_400_000L;

    public final AndroidVault vault;
    public volatile SignalClient signal;
    public volatile ChatEngine.Account account;
    public volatile RelayApi api;
    public final GroupController groups;
    public final BlockList blockList;
    public final ProfilePhotoSync profilePhotos;
    public final AdminSync adminSync;
    public final BackupManager backup;
    public final BackupKeyHolder keyHolder;
    public final PresencePoller presence;
    public final MessageWordsCache wordsCache = new MessageWordsCache();
    public final Identities identities = new Identities();
    public final Map<String, ChatEngine.Entry> entryCache = new ConcurrentHashMap<>();
    public final Guard guard = new Guard();
    public final SecureStore secureStore = new SecureStore();
    public final Policy policy = new Policy();
    public final SignInState signInState = new SignInState();
    public final Syncer syncer = new Syncer();
    public final Auth auth = new Auth();
    public final Directory directory = new Directory();
    public final Contacts contacts = new Contacts();
    public final PeerSessions peerSessions = new PeerSessions();
    public final ActivityTracker activityTracker = new ActivityTracker();
    public final Function<String, RelayApi> apiFactory = new ValueMapper(1);
    public volatile boolean connected;
    public volatile boolean loggingOut;
    public volatile boolean cancelled;
    public volatile Boolean presenceEnabled;
    public volatile long presenceRequestSeq;
    public volatile Runnable onReady;
    /** Runs when the relay ended the session (401): MainActivity says so (MainActionRunnable2 6). */
    public volatile Runnable onEnded;
    public volatile Runnable pendingTask;
    /** The handle this account signs in with a password; null for an account that uses Google. */
    public volatile String password;
    private volatile boolean closed;

    public ChatSession(AndroidVault vault) {
        this.vault = vault;
        this.signal = (SignalClient) vault.transaction(() -> SignalClient.open(vault));
        this.account = read(ChatEngine.Account.class, "account");
        identities.pin = read(AdminOnboarding.Pin.class, "admin-pin");
        this.groups = new GroupController(this);
        this.blockList = new BlockList(this);
        this.profilePhotos = new ProfilePhotoSync(this);
        this.adminSync = new AdminSync(this);
        this.backup = new BackupManager(this);
        this.keyHolder = new BackupKeyHolder(this);
        this.presence = new PresencePoller(this);
        if (isSignedIn()) api = new RelayApi(account.origin(), account.accessToken());
        if (account != null && !isGoogleLinked()) password = account.handle();
    }

    // ---- records ----

    public void save(Object value, String key) {
        vault.put(key, RelayApi.JSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        if (key.startsWith("entry/")) entryCache.remove(key);
    }

    public <T> T read(Class<T> type, String key) {
        if (type == ChatEngine.Entry.class) {
            var cached = entryCache.get(key);
            if (cached != null) return type.cast(cached);
        }
        byte[] bytes = vault.get(key);
        if (bytes == null) return null;
        T value = RelayApi.JSON.fromJson(new String(bytes, StandardCharsets.UTF_8), type);
        if (value instanceof ChatEngine.Entry entry) entryCache.put(key, entry);
        return value;
    }

    public HashSet<UUID> idsWithPrefix(String prefix) {
        var ids = new HashSet<UUID>();
        for (String key : vault.names(prefix)) ids.add(UUID.fromString(key.substring(prefix.length())));
        return ids;
    }

    public List<String> accountPrefixes() {
        return vault.accountPrefixes();
    }

    static byte[] encode(ChatEnvelope envelope) {
        return RelayApi.JSON.toJson(envelope).getBytes(StandardCharsets.UTF_8);
    }

    /** The body is sealed with the entry's own keystore key, so erasing the key erases the body. */
    public void saveContent(ChatEngine.Entry entry, ChatEngine.Content content) {
        try {
            byte[] plain = RelayApi.JSON.toJson(content).getBytes(StandardCharsets.UTF_8);
            var cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, vault.contentKey(entry, account.userId()));
            byte[] sealed = cipher.doFinal(plain);
            Arrays.fill(plain, (byte) 0);
            vault.put("body/" + entry.id(), ByteBuffer.allocate(12 + sealed.length).put(cipher.getIV()).put(sealed).array());
        } catch (GeneralSecurityException | IOException e) {
            throw new SecurityException("Message content could not be sealed", e);
        }
    }

    /** The decrypted body of a stored entry. */
    public ChatEngine.Content loadContent(ChatEngine.Entry entry, boolean full, boolean opening) {
        byte[] sealed = vault.get("body/" + entry.id());
        if (sealed == null) throw new IllegalStateException("This message is no longer available");
        try {
            var cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, vault.contentKey(entry, account.userId()), new GCMParameterSpec(128, sealed, 0, 12));
            byte[] plain = cipher.doFinal(sealed, 12, sealed.length - 12);
            try {
                var content = RelayApi.JSON.fromJson(new String(plain, StandardCharsets.UTF_8), ChatEngine.Content.class);
                // A received view-once entry, once opened, goes with its body, and its read receipt is sent (VaultTask 7).
                if (opening && !entry.outgoing() && entry.expiry() == ChatEnvelope.Expiry.VIEW_ONCE) removeEntry(entry, "read");
                return content;
            } finally {
                Arrays.fill(plain, (byte) 0);
            }
        } catch (GeneralSecurityException | IOException e) {
            throw new SecurityException("Message content could not be opened", e);
        }
    }

    // ---- state ----

    public boolean isSignedIn() {
        var current = account;
        return current != null && current.accessToken() != null && !current.accessToken().isEmpty() && !closed;
    }

    /** Whether the relay still holds a session for the client's token (a 401 says it does not). */
    public boolean hasServerSession() throws IOException {
        var relay = api;
        if (relay == null || relay.token == null) return false;
        try {
            relay.call("GET", "/account/type", null, Void.class);
            return true;
        } catch (Exception e) {
            if (e instanceof HttpException http && http.statusCode == 401) return false;
            throw e;
        }
    }

    public boolean isReady() {
        return isSignedIn() && !loggingOut && vault.get("public-upload") != null;
    }

    public boolean isOpen() {
        return !closed;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean isGoogleLinked() {
        return vault.get("google-account") != null;
    }

    public boolean isLinkComplete() {
        return isGoogleLinked() && isSignedIn();
    }

    public String displayName() {
        String name = read(String.class, "profile-name");
        return name != null ? name : account == null ? "" : account.handle();
    }

    public void applyProfile(ChatEngine.Profile profile) {
        if (!profile.userId().equals(account.userId())) throw new SecurityException("Profile update did not match");
        var changed = new ChatEngine.Account(account.origin(), profile.handle(), account.userId(), account.deviceId(),
                account.accessToken(), account.expiresAt(), account.enrolled());
        vault.transaction(new VaultTask(this, changed, profile, 3));
        account = changed;
        if (password != null) password = changed.handle();
    }

    // ---- sign-in ----

    public void prepareSignIn() {
        cancelled = false;
        account = read(ChatEngine.Account.class, "account");
    }

    public boolean requiresGoogleSignIn() {
        return account != null && isGoogleLinked() && !account.enrolled();
    }

    /** The only way to become signed in: the token's account is stored and the keys published. */
    public void completeSignIn(ChatEngine.Token token, String handle, UUID deviceId, boolean rememberDevice, boolean googleLinked) {
        var previous = account;
        if (previous == null || !previous.userId().equals(token.userId())) {
            // Another account signed in here is parked, and this account's records, kept when it
            // signed out, come back.
            if (previous != null) vault.parkAccount();
            vault.restoreAccount(token.userId());
            signal = (SignalClient) vault.transaction(() -> SignalClient.open(vault));
        }
        var signedIn = new ChatEngine.Account(api.origin.toString(), token.handle(), token.userId(), token.deviceId(),
                token.accessToken(), token.expiresAt(), rememberDevice);
        vault.transaction(new AccountSessionOperation(this, signedIn, googleLinked, 0));
        var old = api;
        api = new RelayApi(signedIn.origin(), signedIn.accessToken());
        if (old != null) old.close();
        account = signedIn;
        password = googleLinked ? null : signedIn.handle();
        publishKeys();
    }

    /** Google sign-in or sign-up: the ID token for the challenge goes to the relay for a session token. */
    public void signIn(String origin, GoogleSignIn.Challenge challenge, String idToken, boolean newAccount) {
        var old = api;
        api = new RelayApi(origin, null);
        ChatEngine.Token token;
        try {
            token = api.call("POST", "/auth/google", new GoogleSignIn.Completion(challenge.id(), idToken, newAccount), ChatEngine.Token.class);
        } catch (Exception e) {
            // A refused attempt (e.g. 409) keeps the signed-in client and its token.
            api.close();
            api = old;
            throw e;
        }
        if (old != null) old.close();
        completeSignIn(token, token.handle(), null, true, true);
    }

    void publishKeys() {
        long now = System.currentTimeMillis();
        var fallback = (ChatEngine.FallbackKey) vault.transaction(new VaultOperation(this, now, Instant.ofEpochMilli(now + FALLBACK_KEY_LIFETIME_MS), 0));
        api.call("PUT", "/keys", Map.of("identityKey", Base64.getEncoder().encodeToString(signal.publicIdentity()), "bundle", fallback.bundle()), Void.class);
        api.call("PUT", "/keys/fallback", fallback, Void.class);
        vault.put("public-upload", Long.toString(now).getBytes(StandardCharsets.US_ASCII));
    }

    /**
     * Sign-out: the relay session is forgotten. The account stays on the phone without a token (its
     * device id kept for signing in again), its records stay encrypted in the vault, and its keys
     * are published again at the next sign-in.
     */
    static void forgetAccount(ChatSession session, ChatEngine.Account account) {
        session.account = account;
        new SessionCloseTask(session, 1).execute();
        new SessionCloseTask(session, 3).execute();
    }

    public void onUnauthorized() {
        var current = account;
        if (current == null) return;
        account = new ChatEngine.Account(current.origin(), current.handle(), current.userId(), current.deviceId(), "", 0L, current.enrolled());
        vault.transaction(new SessionResetOperation(this, account, 0));
        connected = false;
        var ended = onEnded;
        if (ended != null) ended.run();
    }

    public void checkSignedOut(boolean signedOut) throws StorageException {
        if (signedOut && isSignedIn()) throw new StorageException("The session is still signed in");
    }

    // ---- lifecycle ----

    public void start() {
        if (isSignedIn()) {
            try {
                var fallback = read(ChatEngine.FallbackKey.class, "fallback-key");
                // The published pre-key is replaced a day before it stops being accepted.
                if (vault.get("public-upload") == null || fallback == null || fallback.expiresAt() - System.currentTimeMillis() < 86_400_000L) publishKeys();
                blockList.reload(account);
                connected = true;
            } catch (RuntimeException e) {
                connected = false;
            }
        }
        syncer.start();
        var ready = onReady;
        if (ready != null) ready.run();
    }

    public void refresh() {
        var task = pendingTask;
        pendingTask = null;
        if (task != null) task.run();
        syncer.wake();
    }

    public void reconnect() {
        if (!isSignedIn()) return;
        try {
            api.call("GET", "/messages/status", null, ChatEngine.Status[].class);
            connected = true;
        } catch (RuntimeException e) {
            connected = false;
        }
    }

    /** Flushes what is queued before sign-out. */
    public void flushBeforeSignOut(BooleanSupplier cancel) throws IOException {
        loggingOut = true;
        sync(cancel);
    }

    /** Ends an unfinished sign-in: its relay client goes unless the account got signed in. */
    public void finishClose() {
        signInState.finish();
        if (isSignedIn()) return;
        var old = api;
        api = null;
        if (old != null) old.close();
    }

    @Override public void close() {
        if (closed) return;
        closed = true;
        syncer.stop();
        var old = api;
        api = null;
        if (old != null) old.close();
        entryCache.clear();
        vault.close();
    }

    /**
     * One round with the relay: queued direct messages and their media go up, the inbox comes
     * down and is decrypted, receipts go up, and the delivery states of sent messages come down.
     * Groups follow the same steps through the controller.
     */
    public synchronized void sync(BooleanSupplier cancel) throws IOException {
        if (!isSignedIn()) return;
        var relay = api;
        renewIfDue(relay);
        for (String key : vault.names("outbox/")) {
            if (cancel.getAsBoolean()) return;
            var outbox = read(ChatEngine.Outbox.class, key);
            var send = outbox.message();
            try {
                relay.call("POST", "/messages", outbox, Void.class);
                var entry = read(ChatEngine.Entry.class, "entry/" + send.id());
                if (entry != null && entry.state().equals("PENDING")) {
                    vault.transaction(new SessionOperation(this, send, entry, new ChatEngine.Status(send.id(), "QUEUED"), key, 2));
                } else {
                    vault.remove(key);
                }
            } catch (Exception e) {
                // A recipient the relay no longer has: the message is marked unsent.
                if (!(e instanceof HttpException http) || http.statusCode != 404) throw e;
                vault.transaction(new MarkUnsentOperation(this, send, key, 0));
            }
        }
        var inbox = new ArrayList<ChatEngine.Incoming>();
        for (var incoming : relay.call("GET", "/messages", null, ChatEngine.Incoming[].class)) {
            if (vault.get("seen/" + incoming.id()) == null || vault.get("ack/" + incoming.id()) == null) inbox.add(incoming);
        }
        try (var pictures = new PictureFetcher()) {
            // Photos are fetched ahead, three at a time, in the order the messages are opened.
            for (var incoming : inbox) {
                if (incoming.mediaId() == null) continue;
                pictures.queue.add(incoming.id());
                pictures.loaders.put(incoming.id(), new MediaLoader(relay, incoming, 0));
            }
            pictures.fillPool();
            for (var incoming : inbox) {
                if (cancel.getAsBoolean()) return;
                // A known contact writing from another device than the stored one (a new phone): its directory record is
                // applied, so a new identity is held for review.
                boolean known = isKnownContact(incoming.senderId());
                if (known) contacts.add(incoming.senderId(), incoming.senderDeviceId());
                try {
                    byte[] media = incoming.mediaId() == null ? null : pictures.fetchPicture(incoming.id(), new MediaLoader(relay, incoming, 0));
                    vault.transaction(new VaultTask(this, incoming, media, 5));
                } catch (SecurityException | IllegalStateException e) {
                    // A message that cannot be opened is dropped from the relay; a known contact's record is fetched first,
                    // in case its identity changed on the same device.
                    if (known && !adminSync.hasIdentityChange(incoming.senderId())) directory.refresh(incoming.senderId());
                    vault.transaction(new DeferredAction(3, this, incoming));
                }
            }
        }
        var sent = new HashMap<String, ChatEngine.Ack>();
        var held = new HashMap<String, ChatEngine.Ack>();
        for (String key : vault.names("ack/")) {
            var ack = read(ChatEngine.Ack.class, key);
            if (!ack.action().equals("held")) (ack.action().equals("delivered") ? held : sent).put(key, ack);
        }
        if (!sent.isEmpty() || !held.isEmpty()) {
            var all = new ArrayList<>(sent.values());
            all.addAll(held.values());
            relay.call("POST", "/messages/acks", all, Void.class);
            vault.transaction(new VaultTask(this, sent, held, 2));
        }
        var statuses = new ArrayList<>(List.of(relay.call("GET", "/messages/status", null, ChatEngine.Status[].class)));
        if (!statuses.isEmpty()) vault.transaction(new EntryStateSync(this, statuses));
        groups.sync();
        profilePhotos.sync();
        connected = true;
    }

    /** A token with less than a week left is renewed; the renewal is kept until the account carries it. */
    private void renewIfDue(RelayApi relay) {
        var current = account;
        if (current.expiresAt() - System.currentTimeMillis() > RENEW_BEFORE_MS) return;
        var renewal = relay.call("POST", "/auth/renew", null, ChatEngine.Renewal.class);
        vault.transaction(new DeferredAction(5, this, renewal));
        var renewed = new ChatEngine.Account(current.origin(), current.handle(), current.userId(), current.deviceId(), current.accessToken(),
                renewal.expiresAt(), current.enrolled());
        vault.transaction(new SessionResetOperation(this, renewed, 0));
        account = renewed;
    }

    // ---- contacts ----

    public ArrayList<ChatEngine.Peer> peers() {
        var peers = new ArrayList<ChatEngine.Peer>();
        for (String key : vault.names("contact/")) peers.add(read(ChatEngine.Peer.class, key));
        peers.sort(Comparator.comparing(new ValueMapper(5), String.CASE_INSENSITIVE_ORDER));
        return peers;
    }

    public ChatEngine.Peer findPeer(UUID userId) {
        return userId == null ? null : read(ChatEngine.Peer.class, "contact/" + userId);
    }

    public boolean hasUser(UUID userId) {
        return findPeer(userId) != null;
    }

    public boolean isKnownContact(UUID userId) {
        return hasUser(userId) && !blockList.isBlocked(userId);
    }

    public boolean isActiveContact(UUID userId) {
        return isKnownContact(userId) && hasChat(userId);
    }

    public boolean isVerified(UUID userId) {
        var peer = findPeer(userId);
        return peer != null && !adminSync.hasIdentityChange(userId) && getPeerWarning(peer).isEmpty();
    }

    public boolean hasChat(UUID chatId) {
        return hasUser(chatId) || groups.find(chatId) != null;
    }

    /** A chat with at least one stored entry. */
    public boolean hasConversation(UUID chatId) {
        for (String key : vault.names("entry/")) {
            var entry = read(ChatEngine.Entry.class, key);
            if (entry != null && chatId.equals(entry.peerId())) return true;
        }
        return false;
    }

    /** A directory lookup by username; the result still has to be verified by the user. */
    public ChatEngine.Peer resolve(String username) {
        var peer = api.call("GET", "/directory/" + normalizeUsername(username), null, ChatEngine.Peer.class);
        if (peer == null || peer.userId().equals(account.userId())) throw new IllegalArgumentException("That is your own username");
        Base64.getDecoder().decode(peer.identityKey());
        var stored = findPeer(peer.userId());
        return new ChatEngine.Peer(peer.userId(), peer.deviceId(), peer.identityKey(), stored == null ? null : stored.nickname(),
                peer.handle(), peer.displayName());
    }

    public void confirmIdentity(ChatEngine.Peer peer, String nickname) {
        var stored = findPeer(peer.userId());
        if (stored == null) throw new IllegalStateException("Contact is unavailable");
        vault.transaction(new SessionOperation(this, peer.userId(), stored, nickname,
                new ChatEngine.Profile(stored.userId(), stored.handle(), stored.displayName()), 1));
    }

    /** A contact as the directory now has it: names are taken, a new identity waits for review. */
    public void updatePeer(ChatEngine.Peer peer) {
        directory.require(peer);
    }

    public String getPeerWarning(ChatEngine.Peer peer) {
        String warning = read(String.class, "contact-warning/" + peer.userId());
        return warning == null ? "" : warning;
    }

    public void setPeerWarning(ChatEngine.Peer peer, String warning) {
        if (warning.isEmpty()) vault.remove("contact-warning/" + peer.userId());
        else save(warning, "contact-warning/" + peer.userId());
    }

    public void onPeerBlocked(UUID userId) {
        presence.presences = Map.of();
        for (String key : vault.names("outbox/")) {
            var outbox = read(ChatEngine.Outbox.class, key);
            if (userId.equals(outbox.message().recipientId())) vault.transaction(new MarkUnsentOperation(this, outbox.message(), key, 0));
        }
    }

    /** Remove contact: history, queued messages, keys and every per-contact record. */
    public void removeContact(ChatEngine.Peer peer) {
        deleteHistory(peer.userId());
        vault.transaction(() -> {
            new VaultTask(this, peer, peer.userId(), 6).execute();
            signal.forgetPeer(peer.userId());
            return null;
        });
    }

    /** Clear chat. */
    public void clearChat(UUID chatId) {
        deleteHistory(chatId);
    }

    public void deleteHistory(UUID chatId) {
        for (var entry : loadEntries(chatId)) removeEntry(entry, null);
    }

    // ---- messages ----

    public ChatEngine.Entry findEntry(UUID id) {
        return read(ChatEngine.Entry.class, "entry/" + id);
    }

    /** The chat's history, oldest first. */
    public ArrayList<ChatEngine.Entry> loadEntries(UUID chatId) {
        var entries = new ArrayList<ChatEngine.Entry>();
        long now = System.currentTimeMillis();
        for (String key : vault.names("entry/")) {
            var entry = read(ChatEngine.Entry.class, key);
            if (entry != null && chatId.equals(entry.peerId()) && entry.expiresAt() > now) entries.add(entry);
        }
        entries.sort(Comparator.comparingLong(new EntryOrderKey(1)));
        return entries;
    }

    /** The keys of the chat's unread incoming entries; a view-once one stays unread until it is viewed. */
    public void collectUnreadKeys(UUID chatId, Consumer<String> sink) {
        var unread = new ArrayList<ChatEngine.Entry>();
        loadEntries(chatId).forEach(new EntryCollector(unread, 1));
        for (var entry : unread) sink.accept("entry/" + entry.id());
    }

    /** The chat a content-free notification points at: the newest unread incoming message's chat. */
    public UUID resolveId(String text) {
        UUID id = UUID.fromString(text.trim());
        if (hasChat(id)) return id;
        var entry = findEntry(id);
        if (entry == null) throw new IllegalStateException("This notification is no longer available.");
        return entry.peerId();
    }

    public void removeEntry(ChatEngine.Entry entry, String reason) {
        wordsCache.discard(entry.id());
        vault.transaction(new VaultTask(this, entry, reason, 7));
    }

    /** The local side of a delete for everyone: the entry and its body go without a receipt. */
    public void deleteLocally(ChatEngine.Entry entry, String action) {
        new VaultTask(this, entry, null, 7).execute();
    }

    /** Encrypts a control message (delete, reaction, edit) for the peer; the caller queues it. */
    public ChatEngine.Send prepareSend(UUID peerId, String kind, ChatEnvelope.Action action, Instant sentAt) {
        var peer = findPeer(peerId);
        if (peer == null) throw new SecurityException("Contact is unavailable");
        var envelope = new ChatEnvelope(UUID.randomUUID(), account.userId(), account.deviceId(), peer.userId(), peer.deviceId(),
                ChatEnvelope.Expiry.VIEW_ONCE.wire(), sentAt, kind, action, null, null, null, null);
        return (ChatEngine.Send) vault.transaction(() -> {
            peerSessions.ensure(peerId);
            var packet = signal.encrypt(peerId, encode(envelope), sentAt);
            return new ChatEngine.Send(envelope.id(), peerId, peer.deviceId(), envelope.expiry(), envelope.expiresAt(), packet.type(), packet.ciphertext(), null);
        });
    }

    /** Queues a text or image message to a contact and syncs in the background. */
    public void sendDirect(ChatEngine.Peer peer, String text, byte[] image, ChatEnvelope.Expiry expiry, ChatEnvelope.Reference reference,
                           ChatEngine.PhotoInfo album, UUID messageId, long sentAtMillis, Runnable onDone)
            throws InvalidKeyException, InvalidAlgorithmParameterException, NoSuchAlgorithmException, NoSuchPaddingException, BadPaddingException, IllegalBlockSizeException {
        guard.check();
        if (blockList.isBlocked(peer.userId())) throw new SecurityException("Unblock this contact first");
        var sentAt = Instant.ofEpochMilli(sentAtMillis);
        UUID mediaId = image == null ? null : UUID.randomUUID();
        var encrypted = image == null ? null : ImageCipher.encrypt(mediaId, image);
        var envelope = new ChatEnvelope(messageId, account.userId(), account.deviceId(), peer.userId(), peer.deviceId(), expiry, sentAt,
                null, null, text, encrypted == null ? null : new ChatEnvelope.Image(encrypted.key(), encrypted.nonce(),
                album == null ? null : album.id(), album == null ? 0 : album.index()), mediaId, reference);
        long expiresAt = sentAtMillis + expiry.wire().milliseconds;
        var entry = new ChatEngine.Entry(messageId, peer.userId(), expiresAt, expiry, true, image != null, "PENDING", account.userId())
                .withPhoto(ChatEngine.PhotoInfo.of(envelope.image(), reference));
        vault.transaction(new EncryptAndStoreOperation(this, peer, envelope, sentAt, messageId, expiry, expiresAt, mediaId, encrypted, entry, image));
        syncer.wake();
        onDone.run();
    }

    public void sendReaction(ChatEngine.Entry entry, String emoji, Consumer<ChatEngine.Entry> result) {
        guard.check();
        var send = prepareSend(entry.peerId(), "REACTION", new ChatEnvelope.Action(entry.id(), null == emoji ? "" : emoji, null), Instant.now());
        var updated = withReactions(entry, emoji, entry.reactionTheirs());
        vault.transaction(() -> {
            save(new ChatEngine.Outbox(send, null), "outbox/" + send.id());
            save(updated, "entry/" + entry.id());
            return null;
        });
        syncer.wake();
        result.accept(updated);
    }

    /** Registers the push token with the relay. */
    public void registerPushToken(String pushToken) {
        api.call("POST", "/devices/push", Map.of("token", pushToken), Void.class);
    }

    /** A delete, reaction or edit from the peer for one of the chat's entries; the control message is acknowledged. */
    public void handleControl(ChatEngine.Incoming incoming, ChatEnvelope envelope) {
        var action = envelope.action();
        var target = action == null ? null : findEntry(action.entryId());
        if (target != null && target.peerId().equals(incoming.senderId()) && target.groupEpoch() == null) {
            switch (envelope.kind()) {
                case "DELETE" -> {
                    if (!target.outgoing()) new VaultTask(this, target, null, 7).execute();
                }
                case "REACTION" -> save(withReactions(target, target.reactionMine(), action.emoji() == null || action.emoji().isEmpty() ? null : action.emoji()),
                        "entry/" + target.id());
                case "EDIT" -> {
                    if (!target.outgoing() && action.text() != null) rewriteText(target, action.text());
                }
                default -> throw new SecurityException("Unknown control message");
            }
        }
        save(new ChatEngine.Ack(incoming.id(), incoming.expiresAt(), "delivered"), "ack/" + incoming.id());
        vault.put("seen/" + incoming.id(), Long.toString(incoming.expiresAt()).getBytes(StandardCharsets.US_ASCII));
    }

    /** Sends an edit of an own, unexpired direct message (at most 4096 characters) and applies it here. */
    public void editEntry(ChatEngine.Entry entry, String text) {
        guard.check();
        if (!entry.outgoing() || entry.groupEpoch() != null || entry.image() || entry.expiresAt() <= System.currentTimeMillis()
                || text.isBlank() || text.length() > 4096) {
            throw new IllegalArgumentException("This message cannot be edited");
        }
        var send = prepareSend(entry.peerId(), "EDIT", new ChatEnvelope.Action(entry.id(), null, text), Instant.now());
        vault.transaction(() -> {
            save(new ChatEngine.Outbox(send, null), "outbox/" + send.id());
            rewriteText(findEntry(entry.id()), text);
            return null;
        });
        syncer.wake();
    }

    private void rewriteText(ChatEngine.Entry target, String text) {
        var old = loadContent(target, false, false);
        var envelope = old.envelope();
        saveContent(target, new ChatEngine.Content(new ChatEnvelope(envelope.id(), envelope.senderId(), envelope.senderDeviceId(), envelope.recipientId(),
                envelope.recipientDeviceId(), envelope.expiry(), envelope.sentAt(), envelope.expiresAt(), null, null, text, envelope.image(), envelope.mediaId(), envelope.reference()), old.image()));
        save(new ChatEngine.Entry(target.id(), target.peerId(), target.expiresAt(), target.expiry(), target.outgoing(), target.image(),
                target.state(), target.senderId(), null, target.album(), true, target.reactionMine(), target.reactionTheirs()), "entry/" + target.id());
    }

    private static ChatEngine.Entry withReactions(ChatEngine.Entry e, String mine, String theirs) {
        return new ChatEngine.Entry(e.id(), e.peerId(), e.expiresAt(), e.expiry(), e.outgoing(), e.image(), e.state(), e.senderId(),
                e.groupEpoch(), e.album(), e.edited(), mine == null || mine.isEmpty() ? null : mine, theirs);
    }

    // ---- names and numbers ----

    /** A username: 3-32 of a-z, 0-9, _ and -, after an optional leading "@" and lower-casing. */
    static String normalizeUsername(String text) {
        String name = text == null ? "" : text.trim();
        if (name.startsWith("@")) name = name.substring(1);
        name = name.toLowerCase(java.util.Locale.ROOT);
        if (!name.matches("[a-z0-9_-]{3,32}")) throw new IllegalArgumentException("Use 3-32 lowercase letters, digits, _ or -");
        return name;
    }

    static String normalizeHandle(String text) {
        return normalizeUsername(text);
    }

    /** A display name, NFC-normalised and trimmed: 1-40 characters, or empty to clear it when allowed. */
    static String normalizeProfileText(String text, boolean allowEmpty) {
        String name = Normalizer.normalize(text == null ? "" : text, Normalizer.Form.NFC).strip();
        if (name.isEmpty() && allowEmpty) return name;
        if (name.isEmpty() || name.codePointCount(0, name.length()) > 40 || name.codePoints().anyMatch(Character::isISOControl)) {
            throw new IllegalArgumentException("Use a name of 1-40 characters");
        }
        return name;
    }

    /**
     * Twelve groups of five digits from SHA-512 over the user id and identity key, iterated 5200
     * times; both users see the same number for the same key.
     */
    static String safetyNumber(UUID userId, String identityKey) throws GeneralSecurityException {
        byte[] key = new org.signal.libsignal.protocol.IdentityKey(Base64.getDecoder().decode(identityKey)).serialize();
        var digest = MessageDigest.getInstance("SHA-512");
        byte[] hash = ByteBuffer.allocate(16).putLong(userId.getMostSignificantBits()).putLong(userId.getLeastSignificantBits()).array();
        for (int i = 0; i < 5200; i++) {
            digest.update(hash);
            digest.update(key);
            hash = digest.digest();
        }
        var number = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            long chunk = 0;
            for (int j = 0; j < 5; j++) chunk = chunk << 8 | (hash[i * 5 + j] & 0xff);
            number.append(String.format(java.util.Locale.ROOT, "%05d", chunk % 100_000)).append(i % 4 == 3 ? "\n" : " ");
        }
        return number.toString().trim();
    }

    // ---- parts ----

    /** Checks made before anything leaves the phone: an open, signed-in session. */
    public final class Guard {
        public void check() {
            if (closed || !isSignedIn()) throw new SessionException("Sign in again to send");
            vault.ensureOpen();
        }
    }

    /** The phone's screen lock, which guards a decrypted copy kept for saving. */
    public final class SecureStore {
        public boolean isEnabled() {
            var keyguard = vault.applicationContext().getSystemService(android.app.KeyguardManager.class);
            return keyguard != null && keyguard.isDeviceSecure();
        }

        public void unlock() {
            if (closed || !isEnabled()) throw new SecurityException("Set a screen lock first");
            vault.ensureOpen();
        }
    }

    /** What the signed-in account may do with received content. */
    public final class Policy {
        /** Saving photos to the gallery: never for a locked or signed-out session. */
        public boolean savingAllowed() {
            return !closed && isSignedIn();
        }
    }

    /** A sign-in is either running or not; cancelling reaches the client of the running one. */
    public final class SignInState {
        public volatile boolean running;

        public void begin() {
            running = true;
            cancelled = false;
        }

        public void finish() {
            running = false;
        }
    }

    /** The background sync loop: a round every 5 s, or at once when woken. */
    public final class Syncer implements Runnable {
        private Thread thread;

        synchronized void start() {
            if (thread != null || closed) return;
            thread = new Thread(this, "sync");
            thread.setDaemon(true);
            thread.start();
        }

        public synchronized void stop() {
            if (thread != null) thread.interrupt();
            thread = null;
        }

        public synchronized void reset() {
            stop();
            start();
        }

        synchronized void wake() {
            notifyAll();
        }

        @Override public void run() {
            while (Thread.currentThread() == thread && !closed) {
                try {
                    if (isSignedIn()) sync(() -> Thread.currentThread().isInterrupted());
                } catch (HttpException e) {
                    connected = false;
                    if (e.statusCode == 401) onUnauthorized();
                } catch (IOException | RuntimeException e) {
                    connected = false;
                }
                synchronized (this) {
                    try {
                        wait(5000);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }

    /** The account's standing with the relay. */
    public final class Auth {
        public void ensureReady() {
            if (account == null || account.userId() == null || account.deviceId() == null) throw new IllegalStateException("Not signed in");
        }

        /** Deletes the account after a fresh Google sign-in for the challenge. */
        public void deleteAccount(GoogleSignIn.Challenge challenge, String idToken) {
            var current = account;
            try (var fresh = new RelayApi(current.origin(), null)) {
                var token = fresh.call("POST", "/auth/google", new GoogleSignIn.Completion(challenge.id(), idToken, false), ChatEngine.Token.class);
                confirmDeletion(current, fresh, token);
            }
        }

        /** Makes the Google-linked account the enrolled one on this phone. */
        public void activate() {
            var current = account;
            var enrolled = new ChatEngine.Account(current.origin(), current.handle(), current.userId(), current.deviceId(),
                    current.accessToken(), current.expiresAt(), true);
            vault.transaction(new AccountSessionOperation(ChatSession.this, enrolled, true, 0));
            account = enrolled;
        }

        public ChatEngine.Account currentAccount(boolean signedIn) {
            return blockList.currentAccount(signedIn);
        }

        public boolean usesGoogleSignIn() {
            return isGoogleLinked();
        }

        /** The relay deletes the account for a fresh token of the same user; then it is wiped here. */
        public void confirmDeletion(ChatEngine.Account current, RelayApi fresh, ChatEngine.Token token) {
            if (!current.userId().equals(token.userId())) throw new SecurityException("That is a different account");
            try (var confirmed = new RelayApi(fresh.origin.toString(), token.accessToken())) {
                confirmed.call("DELETE", "/account", null, Void.class);
            }
            syncer.stop();
            vault.transaction(new VaultTask(vault, current.userId(), new AndroidVault.AccountDeletion(true), 1));
            account = null;
        }
    }

    /** Directory entries of contacts: a changed identity is held until the user reviews it. */
    public final class Directory {
        public void refresh(UUID userId) {
            var current = api.call("GET", "/users/" + userId, null, ChatEngine.Peer.class);
            require(current);
        }

        public void require(ChatEngine.Peer current) {
            var stored = findPeer(current.userId());
            if (stored == null) return;
            if (!stored.identityKey().equals(current.identityKey()) || !stored.deviceId().equals(current.deviceId())) {
                vault.transaction(new AdminOperation(adminSync, new ChatEngine.Peer(current.userId(), current.deviceId(), current.identityKey(),
                        stored.nickname(), current.handle(), current.displayName()), 0));
            } else if (!current.handle().equals(stored.handle()) || !java.util.Objects.equals(current.displayName(), stored.displayName())) {
                vault.transaction(new SessionOperation(ChatSession.this, stored.userId(), stored, stored.nickname(),
                        new ChatEngine.Profile(current.userId(), current.handle(), current.displayName()), 1));
            }
        }

        public void require(ChatEngine.Contact contact) {
            refresh(contact.userId());
        }

        public ChatEngine.Peer pendingIdentity(UUID userId) {
            return adminSync.pendingPeer(userId);
        }

        public boolean hasSession(ChatEngine.Peer peer) {
            return signal.hasSession(peer.userId());
        }
    }

    /** Known contacts as a photo request names them: user and device, checked against the directory. */
    public final class Contacts {
        public final Directory directory = ChatSession.this.directory;

        public boolean isKnown(UUID userId) {
            return isKnownContact(userId);
        }

        /** A known contact asking from another device: the directory's record for the user is fetched and applied. */
        public void add(UUID userId, UUID deviceId) {
            if (!deviceId.equals(findPeer(userId).deviceId())) directory.refresh(userId);
        }
    }

    /** Signal sessions with contacts, started from their published pre-key bundles. */
    public final class PeerSessions {
        public void ensure(UUID userId) {
            if (signal.hasSession(userId)) return;
            var bundle = api.call("GET", "/keys/" + userId, null, PublicBundle.class);
            signal.process(userId, bundle, Instant.now());
        }
    }

    /**
     * The administrator as this account first met it in the admin directory (the pin), and the
     * administrator's signed identity certificate; other devices of the administrator are revoked.
     */
    public final class Identities {
        public volatile AdminOnboarding.Pin pin;
        public volatile AdminIdentity.Certificate certificate;

        public void apply(AdminIdentity.Certificate certificate) {
            if (pin != null && !pin.userId().equals(certificate.userId())) throw new SecurityException("Certificate names another administrator");
            this.certificate = certificate;
        }

        public boolean isRevoked(UUID userId, UUID deviceId) {
            var current = certificate;
            return current != null && current.userId().equals(userId) && !current.deviceId().equals(deviceId);
        }
    }

    /** When the user last did something; the relay hears about it through presence. */
    public final class ActivityTracker {
        public volatile long lastActiveAt;

        public void update(long now) {
            lastActiveAt = now;
        }
    }
}
