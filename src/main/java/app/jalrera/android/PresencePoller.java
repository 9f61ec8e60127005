/*
 * Polls contact presence from the server and keeps the latest result in an immutable map that
 * presenceOf reads. setActive turns polling on or off and bumps generation on each change. refresh
 * builds a request of at most 128 contacts and sends it; applyResponse checks and stores the reply
 * only if generation has not changed since refresh began. Failures or an inactive state replace
 * the map with an empty one, and 404 or 429 responses pause refresh for a minute.
 */
package app.jalrera.android;

import android.os.SystemClock;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class PresencePoller {
    public final ChatSession session;
    public volatile boolean active;
    public UUID localUser;
    public long pollUntil;
    public long generation;
    public long backoffUntil;
    public volatile Map<UUID, ContactPresence.Seen> presences = Map.of();

    public PresencePoller(ChatSession session) {
        this.session = session;
    }
    public static ChatEngine.Contact contact(ChatEngine.Peer peer) {
        return new ChatEngine.Contact(
                peer.userId(), peer.deviceId(), peer.identityKey());
    }

    public void refresh() throws HttpException, java.security.GeneralSecurityException {
        var started = SystemClock.elapsedRealtime();
        var startedGeneration = 0L;
        synchronized (this) {
            if (started < backoffUntil) {
                return;
            }
            // The generation read at entry decides later whether the reply may be applied, so a
            // setActive change during the request discards it.
            startedGeneration = generation;
        }
        ContactPresence.Update update = null;
        if (active && session.isReady()) {
            UUID self;
            long snapshot;
            synchronized (this) {
                self = localUser;
                snapshot = generation;
            }
            var peers = new ArrayList<>(session.peers());
            // Booleans sort false before true, so the local user's own peer moves to the end of
            // the list.
            peers.sort(Comparator.comparing(peer -> peer.userId().equals(self)));
            var online = new ArrayList<ChatEngine.Contact>();
            var seen = new ArrayList<ChatEngine.Contact>();
            for (var peer : peers) {
                // Collection stops once 128 active contacts are found. Known but inactive contacts
                // are added only while that list has fewer than 128 entries. With 200 active
                // peers, the loop ends after the 128th.
                if (online.size() >= 128) {
                    break;
                }
                if (session.isActiveContact(peer.userId())) {
                    online.add(contact(peer));
                } else if (seen.size() < 128 && session.isKnownContact(peer.userId())) {
                    seen.add(contact(peer));
                }
            }
            var contacts = new ArrayList<>(online);
            contacts.addAll(seen);
            contacts.sort(Comparator.comparing(
                    contact -> contact.userId().equals(self)));
            // Online contacts come first and the local user last before the list is cut to 128. If
            // more than 128 were gathered, the local user and later known contacts are dropped.
            var limited = List.copyOf(contacts.subList(
                    0, Math.min(128, contacts.size())));
            synchronized (this) {
                if (active && generation == snapshot) {
                    // remaining is pollUntil minus the start time, clamped to 0..5000 ms. With
                    // pollUntil 8000 ms away it is 5000; once pollUntil has passed it is 0, and
                    // self is then left out of the update.
                    var remaining = Math.max(0L, Math.min(
                            5000L,
                            pollUntil - started));
                    var includesLocal = limited.stream().anyMatch(
                            contact -> contact.userId().equals(self));
                    update = new ContactPresence.Update(
                            limited,
                            remaining > 0 && includesLocal ? self : null,
                            remaining > 0 && includesLocal ? remaining : 0);
                }
            }
        }
        if (update == null) {
            presences = Map.of();
            return;
        }
        if (!session.connected) {
            presences = Map.of();
            session.reconnect();
            return;
        }
        try {
            var responses = session.api.presence(update);
            synchronized (this) {
                if (active && generation == startedGeneration
                        && session.connected && session.isReady()) {
                    applyResponse(responses, update.contacts(),
                            started, SystemClock.elapsedRealtime());
                }
            }
        } catch (HttpException e) {
            presences = Map.of();
            // Pause polling for a minute after 404 or 429.
            if (e.statusCode == 404 || e.statusCode == 429) {
                backoffUntil = SystemClock.elapsedRealtime()
                        + 60000L;
            }
            // 401 is the only HTTP error passed on to the caller; any other status just clears the
            // presences.
            if (e.statusCode == 401) {
                throw e;
            }
        } catch (IOException | SecurityException ignored) {
            presences = Map.of();
        }
    }

    public void applyResponse(
            ContactPresence.Status[] responses,
            List<ChatEngine.Contact> requested,
            long started, long received) {
        if (responses == null || responses.length > 128
                || started < 0 || received < started) {
            presences = Map.of();
            throw new SecurityException("Invalid presence response");
        }
        var parsed = new HashMap<UUID, ContactPresence.Seen>();
        var users = new HashSet<UUID>();
        for (var status : responses) {
            // Each status must name a requested contact only once. Its online time must be within
            // 0..12000 ms, and its typing time within 0..5000 ms and no more than the online time.
            // It carries a last-seen age only when offline, and that age must be from 0 up to just
            // under a day.
            if (status == null || status.peer() == null
                    || !requested.contains(status.peer())
                    || status.onlineForMillis() < 0
                    || status.onlineForMillis() > 12000L
                    || status.typingForMillis() < 0
                    || status.typingForMillis() > 5000L
                    || status.typingForMillis() > status.onlineForMillis()
                    || !users.add(status.peer().userId())
                    || (status.onlineForMillis() > 0
                    ? status.lastSeenAgoMillis() != null
                    : status.lastSeenAgoMillis() == null
                    || status.lastSeenAgoMillis() < 0
                    || status.lastSeenAgoMillis() >= 86400000L)) {
                presences = Map.of();
                throw new SecurityException("Invalid peer presence");
            }
            var seenAt = status.lastSeenAgoMillis() == null ? null
                    : started - status.lastSeenAgoMillis();
            // Online entries stay valid for their online time from the start. Offline entries stay
            // valid for at most 12 s, or less if the day after last seen ends sooner. With started
            // 1,000,000 and a last-seen age of 86,395,000, seenAt is -85,395,000 and validFor is
            // 1,005,000, so a reply received at 1,006,000 is dropped.
            var validFor = seenAt == null
                    ? started + status.onlineForMillis()
                    : Math.min(started + 12000L,
                    seenAt + 86400000L);
            if (validFor > received) {
                parsed.put(status.peer().userId(),
                        new ContactPresence.Seen(status.peer(),
                                started + status.typingForMillis(),
                                seenAt, validFor));
            }
        }
        presences = Map.copyOf(parsed);
    }

    public synchronized void setActive(boolean active) {
        if (this.active != active) {
            this.active = active;
            generation++;
        }
        // Turning off clears the local user, the poll deadline and the results, even if polling
        // was already off.
        if (!active) {
            localUser = null;
            pollUntil = 0;
            presences = Map.of();
        }
    }

    public ContactPresence.Seen presenceOf(ChatEngine.Peer peer) {
        if (peer == null || !active || !session.connected || !session.isReady()) {
            return null;
        }
        var presence = presences.get(peer.userId());
        // A stored result is returned only if both the given peer and the session's current peer
        // for that user still produce the stored contact, so a changed device or identity key
        // hides old presence.
        if (presence == null || !presence.peer().equals(contact(peer))) {
            return null;
        }
        var current = session.findPeer(peer.userId());
        if (current == null || !contact(current).equals(presence.peer())) {
            return null;
        }
        return session.isActiveContact(peer.userId()) || session.isKnownContact(peer.userId())
                ? presence : null;
    }
}
