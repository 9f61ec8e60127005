/*
 * Stands in for the Jalrera relay server (the maker's server, not available): an in-memory relay on
 * 127.0.0.1 with accounts, tokens, devices and pre-key bundles, a directory by username, message,
 * media, group, control, profile-photo and remote-photo queues with acks and statuses, blocks,
 * safety reports, backups, presence and typing, push registration and the latest release. It also
 * serves ota/settings.json and ota/admin-identity.json, signed with a stand-in ECDSA P-256 key pair
 * (a test key; its public half is res/raw/ota_keys, id "relay"). It also stands in for Google's
 * token check: an ID token is accepted when its claims carry the nonce of a live challenge.
 *
 * JSON as RelayApi.JSON writes it (records by field name, UUIDs as strings, byte[] as Base64).
 * Calls other than register, login, google and /ota/* need "Authorization: Bearer <accessToken>", else 401.
 * Errors are {"error": text} with 400, 401, 403 (admin only, blocked), 404, 409 (stale revision,
 * taken name) or 429 (presence polled faster than once a second). "me" = the caller's account.
 *   POST   /auth/register, /auth/login  {handle, password, deviceId?} -> Token {userId, deviceId,
 *          handle, accessToken, expiresAt}; login with another account's or an unknown deviceId: 401
 *   POST   /auth/google/challenge  any -> {clientId, id, nonce, expiresAt (now + 300 s)}
 *   POST   /auth/google  {challenge: id, idToken, register, handle?} -> Token. idToken is a JWT
 *          whose claims hold aud = clientId, sub, nonce = the challenge's nonce, exp (seconds)
 *   POST   /auth/renew -> {expiresAt}     POST /auth/logout     DELETE /account (token < 300 s old)
 *   PATCH  /account/username {handle} -> {userId, handle}   PATCH /account/profile {text} -> Profile
 *   GET    /account/type -> {userId, userType: USER|ADMIN} (ADMIN: the account named ADMIN_HANDLE)
 *   GET    /account/blocks -> [userId]    PUT|DELETE /account/blocks/{userId}
 *   PUT    /account/backup (octet-stream)   GET /account/backup (404 none)   DELETE /account/backup
 *   GET    /account/backup/status -> {exists, size, updatedAt, expiresAt}
 *   POST   /devices/push {token}   DELETE /devices/push
 *   PUT    /keys {identityKey (Base64), bundle: PublicBundle}   PUT /keys/fallback FallbackKey
 *   GET    /keys/{userId} -> PublicBundle   GET /directory/{username}, /users/{userId} -> Peer
 *          {userId, deviceId, identityKey, handle, displayName}
 *   GET    /admin/directory?after={userId} -> {contacts: [{userId, peer: Peer}], nextAfter, pin: the ADMIN
 *          account's {userId, deviceId, fingerprint} as in admin-identity.json}
 *   POST   /messages Outbox {message: Send {id, recipientId, recipientDeviceId, expiry, expiresAt,
 *          type, ciphertext, mediaId}, media (Base64)?}; kept from the recipient if blocked
 *   GET    /messages -> Incoming[] {id, senderId, senderDeviceId, expiry, expiresAt, type,
 *          ciphertext, mediaId}   POST /messages/acks Ack[] {id, expiresAt, action:
 *          delivered|read|delete|held}   GET /messages/status -> [{id, state}]   GET /media/{id}
 *   POST   /groups {id} -> Snapshot {id, ownerId, revision, epoch, closed, members: [{userId,
 *          deviceId, identityKey, handle, displayName, state: ACTIVE|INVITED, invitedUntil}]}
 *   GET    /groups -> Snapshot[]   GET /groups/{id}   DELETE /groups/{id}?revision=n (owner)
 *   POST   /groups/{id}/members Invite {revision, members: [Contact]} -> Snapshot (owner)
 *   DELETE /groups/{id}/members/{userId}?revision=n -> Snapshot (owner, or a member for itself)
 *   POST   /groups/{id}/accept {revision} -> Snapshot
 *   POST   /groups/{id}/claims Claims {revision, users} -> Claimed[] {userId, bundle}
 *   POST   /groups/{id}/messages Send {id, epoch, revision, expiry, expiresAt, ciphertext, mediaId,
 *          media}   GET /groups/messages -> Message[] {id, groupId, epoch, revision, senderId,
 *          senderDeviceId, expiry, expiresAt, ciphertext, mediaId}   POST /groups/acks Ack[]
 *          {groupId, id, expiresAt, action}   GET /groups/status -> Status[] {id, expiresAt,
 *          recipients, delivered, read, state}   GET /groups/{id}/messages/{messageId}/media
 *   POST   /groups/{id}/controls Controls {revision, packets: [ControlSend]}
 *   GET    /groups/controls -> Control[]   POST /groups/controls/acks [id]
 *   POST   /profile-photos {id, recipientId, type, ciphertext, expiresAt}
 *   GET    /profile-photos -> [{id, senderId, senderDeviceId, type, ciphertext, expiresAt}]
 *   POST   /profile-photos/acks [id]
 *   POST   /presence Update {contacts: [Contact], localUser?, typingMillis} -> Status[] {peer,
 *          onlineForMillis, typingForMillis, lastSeenAgoMillis}
 *   POST   /remote-photos Start {id, owner: Contact, key} -> Session {id, requester, owner,
 *          accepted, expiresAt, key}   GET /remote-photos -> Session[]   DELETE /remote-photos/{id}
 *   POST   /remote-photos/{id}/accept Approval {requester} -> Session (owner)
 *   POST   /remote-photos/{id}/exchange Exchange {acknowledge, packet: {id, expiresAt, type,
 *          ciphertext}} -> Delivery {packet: {id, senderId, senderDeviceId, expiresAt, type,
 *          ciphertext} | null}
 *   POST   /safety/reports {targetId, reason, messageIds?, groupId?}
 *   GET    /safety/reports -> Report[] {id, reporterId, targetId, reason, createdAt, expiresAt, messageIds, groupId},
 *          DELETE /safety/reports/{id} (both admin only: 403)
 *   GET    /ota/settings.json, /ota/admin-identity.json -> {v, key, payload, sig}; the identity names
 *          the ADMIN account's device and fingerprint = hex SHA-256 of its identity key's bytes
 *   GET    /ota/release.json?sdk=n -> {versionCode, versionName, apkUrl}: the latest release
 * Run alone after a build: java -cp target/classes:$HOME/.m2/repository/com/google/code/gson/gson/2.11.0/gson-2.11.0.jar relay.RelayServer
 */
package relay;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;

public final class RelayServer {
    public static final String CLIENT_ID = "YOUR_CLIENT_ID.apps.googleusercontent.com";
    public static final String ADMIN_HANDLE = "admin";
    // PKCS#8 private half of the "relay" key in res/raw/ota_keys. A test key.
    static final String OTA_PRIVATE_KEY = "MEECMQTlEpVXCpVHqn3UJWBVDbSXgy6YBUsNOsPqIzJJOPB4FlC4lGERmE+hgRHbk7izG8XpOUrz64rWQ5hVoL+7uA==";
    static final long DAY = 86_400_000L;

    /** Payload of settings.json without issuedAt/expiresAt (added when served); tests may edit it. */
    public static final JsonObject settings = JsonParser.parseString("{\"schema\":1,\"sequence\":1,"
            + "\"features\":{\"images\":true,\"photos\":true,\"groups\":true},\"notice\":null,\"update\":"
            + "{\"latestVersionCode\":1,\"minSupportedVersionCode\":1,\"latestVersionName\":\"1.0.0\"}}").getAsJsonObject();
    /** Sequence of the served admin identity certificate; tests may raise or lower it. */
    public static volatile long adminSequence = 4;

    static final Gson GSON = new Gson();
    static final SecureRandom RANDOM = new SecureRandom();

    static final class Account {
        final UUID id = UUID.randomUUID();
        String handle, displayName, googleSubject, push;
        byte[] passwordHash, salt, backup;
        long backupAt, lastSeen, typingUntil, lastPoll;
        UUID device, typingTo;
        String identityKey;
        JsonElement bundle, fallback;
        final Set<UUID> blocks = new HashSet<>(), devices = new HashSet<>();
    }

    record Token(Account account, UUID device, long issuedAt, long expiresAt) {}

    static final class Group {
        UUID id, owner, epoch = UUID.randomUUID();
        long revision = 1;
        boolean closed;
        final Map<UUID, JsonObject> members = new LinkedHashMap<>();
    }

    // The state of one relay; each start() begins empty.
    final Map<UUID, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> handles = new HashMap<>();
    final Map<String, Token> tokens = new HashMap<>();
    final Map<String, JsonObject> challenges = new HashMap<>();
    final Map<String, Map<UUID, JsonObject>> boxes = new HashMap<>();
    record Media(byte[] data, Set<UUID> readers) {}

    final Map<UUID, Media> media = new HashMap<>();
    final Map<UUID, JsonObject> statuses = new HashMap<>(), photoSessions = new LinkedHashMap<>();
    final Map<UUID, Group> groups = new LinkedHashMap<>();
    final Map<UUID, JsonObject> reports = new LinkedHashMap<>();

    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** Starts an empty relay on 127.0.0.1 at a free port and returns its URL, e.g. "http://127.0.0.1:40123". */
    public static String start() throws IOException {
        var server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new RelayServer()::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            var thread = new Thread(r, "relay");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start());
    }

    void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        String type = "application/json";
        try (exchange) {
            try {
                byte[] raw = exchange.getRequestBody().readAllBytes();
                Object result;
                synchronized (this) {
                    result = route(exchange, exchange.getRequestMethod(), exchange.getRequestURI().getPath(), raw);
                }
                if (result instanceof byte[] bytes) {
                    reply = bytes;
                    type = exchange.getRequestURI().getPath().startsWith("/ota/") ? type : "application/octet-stream";
                } else {
                    reply = result == null ? new byte[0] : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
                    if (result == null) status = 204;
                }
            } catch (Fail fail) {
                status = fail.status;
                reply = obj("error", fail.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception bad) {
                status = 400;
                reply = ("{\"error\":\"Bad request\"}").getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, status == 204 ? -1 : reply.length);
            if (status != 204) exchange.getResponseBody().write(reply);
        }
    }

    Object route(HttpExchange exchange, String method, String path, byte[] raw) throws Exception {
        long now = System.currentTimeMillis();
        String[] p = path.substring(1).split("/");
        String query = exchange.getRequestURI().getQuery();
        // "GET groups/status", but "GET groups" for /groups/{id}/... and "GET directory" for /directory/{name}.
        String route = method + " " + p[0] + (p.length > 1 && !p[0].equals("directory") && !p[1].matches("[0-9a-f-]{36}") ? "/" + p[1] : "");
        JsonElement body = raw.length == 0 || !"application/json".equals(mediaType(exchange)) ? JsonNull.INSTANCE
                : JsonParser.parseString(new String(raw, StandardCharsets.UTF_8));
        // Calls that need no token.
        switch (path) {
            case "/auth/register", "/auth/login" -> {
                var b = body.getAsJsonObject();
                String handle = b.get("handle").getAsString(), password = b.get("password").getAsString();
                UUID device = b.has("deviceId") && !b.get("deviceId").isJsonNull() ? UUID.fromString(b.get("deviceId").getAsString()) : null;
                if (path.equals("/auth/register")) {
                    if (!handle.matches("[a-z0-9_-]{3,32}") || password.length() < 12) throw new Fail(400, "Use a valid handle and a 12-64 character password");
                    if (handles.containsKey(handle)) throw new Fail(409, "That username is taken");
                    var account = new Account();
                    account.handle = handle;
                    account.salt = random(16);
                    account.passwordHash = hash(account.salt, password);
                    accounts.put(account.id, account);
                    handles.put(handle, account);
                    if (device != null) account.devices.add(device);
                    return issue(account, device, now);
                }
                var account = handles.get(handle);
                if (account == null || account.passwordHash == null || !MessageDigest.isEqual(account.passwordHash, hash(account.salt, password)))
                    throw new Fail(401, "Wrong username or password");
                if (device != null && !account.devices.contains(device)) throw new Fail(401, "This device is not enrolled");
                return issue(account, device, now);
            }
            case "/auth/google/challenge" -> {
                var challenge = obj("clientId", CLIENT_ID, "id", b64url(random(32)), "nonce", b64url(random(32)), "expiresAt", now + 300_000L);
                challenges.put(challenge.get("id").getAsString(), challenge);
                return challenge;
            }
            case "/auth/google" -> {
                var b = body.getAsJsonObject();
                var challenge = challenges.remove(b.get("challenge").getAsString());
                if (challenge == null || challenge.get("expiresAt").getAsLong() <= now) throw new Fail(401, "The Google sign-in expired");
                // Only the JWT's middle part is decoded and read here; its signature and issuer
                // are never checked, unlike Google's ID token verification, which also rejects a
                // token not signed by Google's keys.
                String[] jwt = b.get("idToken").getAsString().split("\\.");
                var claims = JsonParser.parseString(new String(Base64.getUrlDecoder().decode(jwt[1]), StandardCharsets.UTF_8)).getAsJsonObject();
                if (!CLIENT_ID.equals(claims.get("aud").getAsString()) || !challenge.get("nonce").getAsString().equals(claims.get("nonce").getAsString())
                        || claims.get("exp").getAsLong() * 1000 <= now)
                    throw new Fail(401, "Google sign-in was not accepted");
                String subject = claims.get("sub").getAsString();
                var account = accounts.values().stream().filter(a -> subject.equals(a.googleSubject)).findFirst().orElse(null);
                boolean register = b.has("register") && b.get("register").getAsBoolean();
                if (account == null && !register) throw new Fail(404, "No account uses this Google account");
                if (account != null && register) throw new Fail(409, "This Google account already has an account");
                if (account == null) {
                    account = new Account();
                    account.googleSubject = subject;
                    account.handle = b.has("handle") ? b.get("handle").getAsString() : "user" + (10_000_000 + RANDOM.nextInt(90_000_000));
                    if (handles.containsKey(account.handle)) throw new Fail(409, "That username is taken");
                    accounts.put(account.id, account);
                    handles.put(account.handle, account);
                }
                return issue(account, null, now);
            }
            case "/ota/settings.json" -> {
                var payload = settings.deepCopy();
                payload.addProperty("issuedAt", now);
                payload.addProperty("expiresAt", now + 30 * DAY);
                return envelope("jalrera-ota-settings-v1\0", payload);
            }
            case "/ota/admin-identity.json" -> {
                var admin = handles.get(ADMIN_HANDLE);
                if (admin == null || admin.identityKey == null) throw new Fail(404, "No administrator");
                return envelope("jalrera-admin-identity-v1\0", obj("schema", 1, "userId", admin.id, "deviceId", admin.device,
                        "fingerprint", fingerprint(admin.identityKey), "sequence", adminSequence));
            }
            case "/ota/release.json" -> {
                var update = settings.getAsJsonObject("update");
                return obj("versionCode", update.get("latestVersionCode"), "versionName", update.get("latestVersionName"),
                        "apkUrl", "https://app-downloads.example/jalrera-" + update.get("latestVersionName").getAsString() + ".apk");
            }
            default -> {
            }
        }
        var token = tokens.get(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")).replaceFirst("^Bearer ", ""));
        if (token == null || token.expiresAt <= now || !accounts.containsKey(token.account.id)) throw new Fail(401, "Your session has ended");
        Account me = token.account;
        switch (route) {
            case "POST auth/logout" -> tokens.values().remove(token);
            case "POST auth/renew" -> {
                var renewed = new Token(me, token.device, token.issuedAt, now + 30 * DAY);
                tokens.replaceAll((k, v) -> v == token ? renewed : v);
                return Map.of("expiresAt", renewed.expiresAt);
            }
            case "DELETE account" -> {
                if (now - token.issuedAt > 300_000L) throw new Fail(403, "Sign in again to delete your account");
                accounts.remove(me.id);
                handles.remove(me.handle);
                tokens.values().removeIf(t -> t.account == me);
            }
            case "PATCH account/username" -> {
                String handle = body.getAsJsonObject().get("handle").getAsString();
                if (!handle.matches("[a-z0-9_-]{3,32}")) throw new Fail(400, "Use 3-32 lowercase letters, digits, _ or -");
                if (!handle.equals(me.handle) && handles.containsKey(handle)) throw new Fail(409, "That username is taken");
                handles.remove(me.handle);
                me.handle = handle;
                handles.put(handle, me);
                return Map.of("userId", me.id, "handle", me.handle);
            }
            case "PATCH account/profile" -> {
                var text = body.getAsJsonObject().get("text");
                me.displayName = text == null || text.isJsonNull() || text.getAsString().isBlank() ? null : text.getAsString();
                return obj("userId", me.id, "handle", me.handle, "displayName", me.displayName);
            }
            case "GET account/type" -> {
                return Map.of("userId", me.id, "userType", ADMIN_HANDLE.equals(me.handle) ? "ADMIN" : "USER");
            }
            case "GET account/blocks" -> {
                return me.blocks;
            }
            case "PUT account/blocks", "DELETE account/blocks" -> {
                if (method.equals("PUT")) me.blocks.add(UUID.fromString(p[2])); else me.blocks.remove(UUID.fromString(p[2]));
            }
            case "PUT account/backup" -> {
                me.backup = raw;
                me.backupAt = now;
            }
            case "GET account/backup" -> {
                if (p.length > 2) return obj("exists", me.backup != null, "size", me.backup == null ? 0 : me.backup.length,
                        "updatedAt", me.backup == null ? 0 : me.backupAt, "expiresAt", me.backup == null ? 0 : me.backupAt + 365 * DAY);
                if (me.backup == null) throw new Fail(404, "No backup was found");
                return me.backup;
            }
            case "DELETE account/backup" -> me.backup = null;
            case "POST devices/push" -> me.push = body.getAsJsonObject().get("token").getAsString();
            case "DELETE devices/push" -> me.push = null;
            case "PUT keys" -> {
                me.identityKey = body.getAsJsonObject().get("identityKey").getAsString();
                me.bundle = body.getAsJsonObject().get("bundle");
                me.device = token.device;
            }
            case "PUT keys/fallback" -> me.fallback = body;
            case "GET keys" -> {
                var peer = account(p[1]);
                if (peer.bundle == null || peer.blocks.contains(me.id)) throw new Fail(404, "Contact unavailable");
                return peer.bundle;
            }
            case "GET directory", "GET users" -> {
                var peer = p[0].equals("users") ? accounts.get(UUID.fromString(p[1])) : handles.get(p[1]);
                if (peer == null || peer.identityKey == null) throw new Fail(404, "No user with that username");
                return peer(peer);
            }
            case "GET admin/directory" -> {
                boolean admin = ADMIN_HANDLE.equals(me.handle);
                var page = new ArrayList<JsonObject>();
                UUID after = query != null && query.startsWith("after=") ? UUID.fromString(query.substring(6)) : null;
                boolean started = after == null;
                String next = null;
                for (var a : accounts.values()) {
                    if (!started) { started = a.id.equals(after); continue; }
                    if (a == me || a.identityKey == null || admin == ADMIN_HANDLE.equals(a.handle)) continue;
                    if (page.size() == 50) { next = page.get(49).get("userId").getAsString(); break; }
                    page.add(obj("userId", a.id, "peer", peer(a)));
                }
                var chief = handles.get(ADMIN_HANDLE);
                var pin = chief == null || chief.identityKey == null ? null
                        : obj("userId", chief.id, "deviceId", chief.device, "fingerprint", fingerprint(chief.identityKey));
                return obj("contacts", page, "nextAfter", next, "pin", pin);
            }
            case "POST messages" -> {
                JsonObject outbox = body.getAsJsonObject(), send = outbox.getAsJsonObject("message");
                var to = account(send.get("recipientId").getAsString());
                var incoming = send.deepCopy();
                incoming.remove("recipientId");
                incoming.remove("recipientDeviceId");
                stamp(incoming, token);
                for (var e : outbox.entrySet())
                    if (!e.getKey().equals("message") && e.getValue().isJsonPrimitive())
                        media.put(UUID.fromString(send.get("mediaId").getAsString()), new Media(Base64.getDecoder().decode(e.getValue().getAsString()), Set.of(me.id, to.id)));
                statuses.put(UUID.fromString(send.get("id").getAsString()), status(send, me.id, List.of(to.id), false));
                if (!to.blocks.contains(me.id)) box("message", to.id).put(UUID.fromString(send.get("id").getAsString()), incoming);
            }
            case "GET messages" -> {
                return list("message", me.id, now);
            }
            case "GET messages/status", "GET groups/status" -> {
                var list = new JsonArray();
                for (var s : statuses.values()) {
                    if (!s.get("sender").getAsString().equals(me.id.toString()) || s.get("expiresAt").getAsLong() <= now
                            || s.get("group").getAsBoolean() != p[0].equals("groups")) continue;
                    var copy = s.deepCopy();
                    List.of("sender", "group", "seen").forEach(copy::remove);
                    list.add(copy);
                }
                return list;
            }
            case "POST messages/acks", "POST groups/acks" -> {
                for (var ack : body.getAsJsonArray()) {
                    var o = ack.getAsJsonObject();
                    UUID id = UUID.fromString(o.get("id").getAsString());
                    box(p[0].equals("groups") ? "group" : "message", me.id).remove(id);
                    var s = statuses.get(id);
                    String action = o.get("action").getAsString();
                    if (s == null || !s.getAsJsonObject("seen").has(me.id.toString())) continue;
                    // Each recipient counts once: 1 delivered, 2 read.
                    var seen = s.getAsJsonObject("seen");
                    seen.addProperty(me.id.toString(), Math.max(seen.get(me.id.toString()).getAsInt(), action.equals("read") ? 2 : action.equals("delivered") ? 1 : 0));
                    int all = seen.size(), delivered = 0, read = 0;
                    for (var level : seen.entrySet()) {
                        delivered += level.getValue().getAsInt() >= 1 ? 1 : 0;
                        read += level.getValue().getAsInt() == 2 ? 1 : 0;
                    }
                    s.addProperty("delivered", delivered);
                    s.addProperty("read", read);
                    s.addProperty("state", action.equals("delete") ? "DELETED" : read == all ? "READ" : delivered == all ? "DELIVERED" : s.get("state").getAsString());
                }
            }
            case "GET media" -> {
                return media(UUID.fromString(p[1]), me);
            }
            case "POST groups" -> {
                if (p.length == 1) {
                    var g = new Group();
                    g.id = UUID.fromString(body.getAsJsonObject().get("id").getAsString());
                    if (groups.containsKey(g.id)) throw new Fail(409, "That group already exists");
                    g.owner = me.id;
                    g.members.put(me.id, member(me, "ACTIVE", 0));
                    groups.put(g.id, g);
                    return snapshot(g);
                }
                var g = group(p[1], me);
                var b = body.getAsJsonObject();
                switch (p[2]) {
                    case "accept" -> {
                        revision(g, b.get("revision").getAsLong());
                        var m = g.members.get(me.id);
                        if (!"INVITED".equals(m.get("state").getAsString()) || m.get("invitedUntil").getAsLong() <= now) throw new Fail(403, "No open invitation");
                        g.members.put(me.id, member(me, "ACTIVE", 0));
                        g.revision++;
                        return snapshot(g);
                    }
                    case "members" -> {
                        owner(g, me);
                        revision(g, b.get("revision").getAsLong());
                        for (var c : b.getAsJsonArray("members")) {
                            var peer = account(c.getAsJsonObject().get("userId").getAsString());
                            if (!peer.identityKey.equals(c.getAsJsonObject().get("identityKey").getAsString()) || peer.blocks.contains(me.id)) throw new Fail(409, "Contact unavailable");
                            if (g.members.size() >= 200) throw new Fail(409, "A group has at most 200 members");
                            g.members.putIfAbsent(peer.id, member(peer, "INVITED", now + 7 * DAY));
                        }
                        g.revision++;
                        return snapshot(g);
                    }
                    case "claims" -> {
                        revision(g, b.get("revision").getAsLong());
                        var claimed = new JsonArray();
                        for (var u : b.getAsJsonArray("users")) {
                            var peer = account(u.getAsString());
                            if (!g.members.containsKey(peer.id) || peer.bundle == null) throw new Fail(409, "Not a member");
                            claimed.add(obj("userId", peer.id, "bundle", peer.bundle));
                        }
                        return claimed;
                    }
                    case "messages" -> {
                        if (!b.get("epoch").getAsString().equals(g.epoch.toString())) throw new Fail(409, "The group membership changed");
                        revision(g, b.get("revision").getAsLong());
                        active(g, me);
                        var message = b.deepCopy();
                        message.remove("media");
                        message.addProperty("groupId", g.id.toString());
                        stamp(message, token);
                        var recipients = new ArrayList<UUID>();
                        for (var m : g.members.values())
                            if (m.get("state").getAsString().equals("ACTIVE") && !m.get("userId").getAsString().equals(me.id.toString()))
                                recipients.add(UUID.fromString(m.get("userId").getAsString()));
                        if (recipients.isEmpty()) throw new Fail(409, "The group has no other members");
                        if (b.has("media") && !b.get("media").isJsonNull()) {
                            var readers = new HashSet<>(recipients);
                            readers.add(me.id);
                            media.put(UUID.fromString(b.get("mediaId").getAsString()), new Media(Base64.getDecoder().decode(b.get("media").getAsString()), readers));
                        }
                        for (var r : recipients) box("group", r).put(UUID.fromString(b.get("id").getAsString()), message);
                        statuses.put(UUID.fromString(b.get("id").getAsString()), status(b, me.id, recipients, true));
                    }
                    case "controls" -> {
                        revision(g, b.get("revision").getAsLong());
                        for (var packet : b.getAsJsonArray("packets")) {
                            var control = packet.getAsJsonObject().deepCopy();
                            var to = UUID.fromString(control.get("recipientId").getAsString());
                            if (!g.members.containsKey(to)) throw new Fail(409, "The group membership changed");
                            control.addProperty("groupId", g.id.toString());
                            stamp(control, token);
                            box("control", to).put(UUID.fromString(control.get("id").getAsString()), control);
                        }
                    }
                    default -> throw new Fail(404, "Not found");
                }
            }
            case "GET groups" -> {
                if (p.length == 1) {
                    var list = new JsonArray();
                    for (var g : groups.values()) if (g.members.containsKey(me.id)) list.add(snapshot(g));
                    return list;
                }
                var g = group(p[1], me);
                return p.length == 2 ? snapshot(g) : media(UUID.fromString(p[3]), me);
            }
            case "GET groups/messages" -> {
                return list("group", me.id, now);
            }
            case "GET groups/controls" -> {
                return list("control", me.id, now);
            }
            case "POST groups/controls", "POST profile-photos/acks" -> {
                for (var id : body.getAsJsonArray()) box(p[0].equals("groups") ? "control" : "photo", me.id).remove(UUID.fromString(id.getAsString()));
            }
            case "DELETE groups" -> {
                var g = group(p[1], me);
                revision(g, Long.parseLong(query.substring(query.indexOf('=') + 1)));
                if (p.length == 2) {
                    owner(g, me);
                    g.closed = true;
                    g.revision++;
                    return null;
                }
                var target = UUID.fromString(p[3]);
                if (!target.equals(me.id)) owner(g, me);
                if (target.equals(g.owner)) throw new Fail(403, "The owner deletes the group instead");
                g.members.remove(target);
                g.epoch = UUID.randomUUID();
                g.revision++;
                return snapshot(g);
            }
            case "POST profile-photos" -> {
                var packet = body.getAsJsonObject().deepCopy();
                var to = account(packet.remove("recipientId").getAsString());
                stamp(packet, token);
                if (!to.blocks.contains(me.id)) box("photo", to.id).put(UUID.fromString(packet.get("id").getAsString()), packet);
            }
            case "GET profile-photos" -> {
                return list("photo", me.id, now);
            }
            case "POST presence" -> {
                if (now - me.lastPoll < 1000) throw new Fail(429, "Too many requests");
                me.lastPoll = me.lastSeen = now;
                var contacts = new JsonArray();
                me.typingTo = null;
                for (var e : body.getAsJsonObject().entrySet()) {
                    if (e.getValue().isJsonArray()) contacts = e.getValue().getAsJsonArray();
                    else if (e.getValue().isJsonPrimitive() && e.getValue().getAsJsonPrimitive().isString()) me.typingTo = UUID.fromString(e.getValue().getAsString());
                    else if (e.getValue().isJsonPrimitive()) me.typingUntil = now + Math.min(5000, e.getValue().getAsLong());
                }
                var result = new JsonArray();
                var seen = new HashSet<String>();
                for (var c : contacts) {
                    var peer = accounts.get(UUID.fromString(c.getAsJsonObject().get("userId").getAsString()));
                    if (!seen.add(c.getAsJsonObject().get("userId").getAsString())) continue;
                    boolean visible = peer != null && !peer.blocks.contains(me.id) && !me.blocks.contains(peer.id);
                    long online = visible ? Math.max(0, 12_000 - (now - peer.lastPoll)) : 0;
                    long typing = online > 0 && me.id.equals(peer.typingTo) ? Math.min(online, Math.max(0, peer.typingUntil - now)) : 0;
                    result.add(obj("peer", c, "onlineForMillis", online, "typingForMillis", typing,
                            "lastSeenAgoMillis", online > 0 ? null : visible && peer.lastSeen > 0 ? Math.min(DAY - 1, now - peer.lastSeen) : DAY - 1));
                }
                return result;
            }
            case "POST remote-photos" -> {
                if (p.length == 1) {
                    var b = body.getAsJsonObject();
                    var owner = account(b.getAsJsonObject("owner").get("userId").getAsString());
                    if (owner.blocks.contains(me.id)) throw new Fail(404, "Contact unavailable");
                    if (photoSessions.values().stream().filter(s -> s.get("expiresAt").getAsLong() > now
                            && s.getAsJsonObject("requester").get("userId").getAsString().equals(me.id.toString())).count() >= 4)
                        throw new Fail(429, "Too many photo sessions");
                    var s = obj("id", b.get("id"), "requester", contact(me), "owner", b.get("owner"), "accepted", false,
                            "expiresAt", now + 900_000L, "key", b.get("key"));
                    photoSessions.put(UUID.fromString(b.get("id").getAsString()), s);
                    return s;
                }
                var s = photoSessions.get(UUID.fromString(p[1]));
                if (s == null || s.get("expiresAt").getAsLong() <= now || !party(s, me)) throw new Fail(404, "The photo session ended");
                var b = body.getAsJsonObject();
                if (p[2].equals("accept")) {
                    if (!s.getAsJsonObject("owner").get("userId").getAsString().equals(me.id.toString())
                            || !s.get("requester").equals(b.get("requester"))) throw new Fail(403, "Not your photo session");
                    s.addProperty("accepted", true);
                    return s;
                }
                String key = "remote:" + p[1] + ":";
                if (b.has("acknowledge") && !b.get("acknowledge").isJsonNull()) box(key, me.id).remove(UUID.fromString(b.get("acknowledge").getAsString()));
                if (b.has("packet") && !b.get("packet").isJsonNull()) {
                    if (!s.get("accepted").getAsBoolean()) throw new Fail(403, "The photo session is not accepted");
                    var packet = b.getAsJsonObject("packet").deepCopy();
                    stamp(packet, token);
                    String other = s.getAsJsonObject(party(s.getAsJsonObject("owner"), me) ? "requester" : "owner").get("userId").getAsString();
                    box(key, UUID.fromString(other)).put(UUID.fromString(packet.get("id").getAsString()), packet);
                }
                var pending = list(key, me.id, now);
                return obj("packet", pending.isEmpty() ? null : pending.get(0));
            }
            case "GET remote-photos" -> {
                var list = new JsonArray();
                for (var s : photoSessions.values()) if (s.get("expiresAt").getAsLong() > now && party(s, me) && list.size() < 4) list.add(s);
                return list;
            }
            case "DELETE remote-photos" -> {
                var s = photoSessions.get(UUID.fromString(p[1]));
                if (s != null && party(s, me)) photoSessions.remove(UUID.fromString(p[1]));
            }
            case "POST safety/reports" -> {
                var b = body.getAsJsonObject();
                var target = account(b.get("targetId").getAsString());
                if (target == me) throw new Fail(400, "You cannot report yourself");
                var id = UUID.randomUUID();
                reports.put(id, obj("id", id, "reporterId", me.id, "targetId", target.id, "reason", b.get("reason"), "createdAt", now, "expiresAt", now + 30 * DAY,
                        "messageIds", b.get("messageIds"), "groupId", b.get("groupId")));
            }
            case "GET safety/reports", "DELETE safety/reports" -> {
                if (!ADMIN_HANDLE.equals(me.handle)) throw new Fail(403, "Only the current administrator can review safety reports");
                reports.values().removeIf(r -> r.get("expiresAt").getAsLong() <= now);
                if (method.equals("GET")) return reports.values().stream().limit(50).toList();
                reports.remove(UUID.fromString(p[2]));
            }
            default -> throw new Fail(404, "Not found");
        }
        return null;
    }

    JsonObject issue(Account account, UUID device, long now) {
        if (device == null) account.devices.add(device = UUID.randomUUID());
        var token = new Token(account, device, now, now + 30 * DAY);
        String secret = b64url(random(32));
        tokens.put(secret, token);
        return obj("userId", account.id, "deviceId", device, "handle", account.handle, "accessToken", secret, "expiresAt", token.expiresAt);
    }

    static void stamp(JsonObject packet, Token sender) {
        packet.addProperty("senderId", sender.account.id.toString());
        packet.addProperty("senderDeviceId", sender.device.toString());
    }

    /** A JSON object from name, value pairs; values go through Gson (UUIDs as strings, nulls kept out). */
    static JsonObject obj(Object... pairs) {
        var o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    static String mediaType(HttpExchange exchange) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        return type == null ? "" : type.split(";")[0].trim();
    }

    Account account(String id) {
        var account = accounts.get(UUID.fromString(id));
        if (account == null) throw new Fail(404, "Contact unavailable");
        return account;
    }

    Group group(String id, Account me) {
        var g = groups.get(UUID.fromString(id));
        if (g == null || !g.members.containsKey(me.id)) throw new Fail(404, "No such group");
        return g;
    }

    static void owner(Group g, Account me) {
        if (!g.owner.equals(me.id) || g.closed) throw new Fail(403, "Only the group owner can do that");
    }

    static void active(Group g, Account me) {
        if (g.closed || !"ACTIVE".equals(g.members.get(me.id).get("state").getAsString())) throw new Fail(403, "You are not an active member");
    }

    static void revision(Group g, long revision) {
        if (g.revision != revision) throw new Fail(409, "The group changed; refresh and try again");
    }

    static JsonObject snapshot(Group g) {
        return obj("id", g.id, "ownerId", g.owner, "revision", g.revision, "epoch", g.epoch, "closed", g.closed, "members", g.members.values());
    }

    static JsonObject member(Account a, String state, long invitedUntil) {
        var m = peer(a);
        m.addProperty("state", state);
        m.addProperty("invitedUntil", invitedUntil);
        return m;
    }

    static JsonObject peer(Account a) {
        var peer = contact(a);
        peer.addProperty("handle", a.handle);
        peer.addProperty("displayName", a.displayName);
        return peer;
    }

    static JsonObject contact(Account a) {
        return obj("userId", a.id, "deviceId", a.device, "identityKey", a.identityKey);
    }

    static boolean party(JsonObject session, Account me) {
        return session.has("owner") ? party(session.getAsJsonObject("owner"), me) || party(session.getAsJsonObject("requester"), me)
                : session.get("userId").getAsString().equals(me.id.toString());
    }

    static JsonObject status(JsonObject send, UUID sender, List<UUID> recipients, boolean group) {
        var seen = new JsonObject();
        recipients.forEach(r -> seen.addProperty(r.toString(), 0));
        return obj("id", send.get("id"), "expiresAt", send.get("expiresAt"), "recipients", recipients.size(), "delivered", 0, "read", 0,
                "state", "QUEUED", "sender", sender, "group", group, "seen", seen);
    }

    byte[] media(UUID id, Account me) {
        var m = media.get(id);
        if (m == null || !m.readers.contains(me.id)) throw new Fail(404, "The photo is no longer available");
        return m.data;
    }

    Map<UUID, JsonObject> box(String kind, UUID user) {
        return boxes.computeIfAbsent(kind + user, k -> new LinkedHashMap<>());
    }

    List<JsonObject> list(String kind, UUID user, long now) {
        var box = box(kind, user);
        box.values().removeIf(o -> o.has("expiresAt") && o.get("expiresAt").getAsLong() <= now);
        return new ArrayList<>(box.values());
    }

    static byte[] envelope(String context, JsonObject payload) throws Exception {
        byte[] bytes = payload.toString().getBytes(StandardCharsets.UTF_8);
        var signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(KeyFactory.getInstance("EC").generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(OTA_PRIVATE_KEY))));
        signer.update(context.getBytes(StandardCharsets.US_ASCII));
        signer.update(bytes);
        return ("{\"v\":1,\"key\":\"relay\",\"payload\":\"" + b64url(bytes) + "\",\"sig\":\"" + b64url(signer.sign()) + "\"}")
                .getBytes(StandardCharsets.UTF_8);
    }

    static String fingerprint(String identityKey) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Base64.getDecoder().decode(identityKey)));
    }

    static byte[] hash(byte[] salt, String password) throws Exception {
        var digest = MessageDigest.getInstance("SHA-256");
        digest.update(salt);
        return digest.digest(password.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] random(int n) {
        byte[] bytes = new byte[n];
        RANDOM.nextBytes(bytes);
        return bytes;
    }

    static String b64url(byte[] bytes) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
