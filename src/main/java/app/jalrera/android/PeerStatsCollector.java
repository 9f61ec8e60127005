package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.HashMap;
import java.util.function.Consumer;

/**
 * Accumulates per-peer data into statsByPeer. The value type depends on mode: long[] in mode 0,
 * PeerStats otherwise.
 */
public final class PeerStatsCollector implements Consumer {
    public final int mode;
    public final HashMap statsByPeer;

    public PeerStatsCollector(HashMap hashMap, int mode) {
        this.mode = mode;
        this.statsByPeer = hashMap;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.mode) {
            case 0:
                ChatEngine.Entry entry = (ChatEngine.Entry) obj;
                long[] jArr = (long[]) this.statsByPeer.computeIfAbsent(entry.peerId(), new ValueMapper(18));
                // Slot 0 counts incoming entries whose state is not "READ".
                if (!entry.outgoing() && !entry.state().equals("READ")) {
                    jArr[0] = jArr[0] + 1;
                }
                // Slot 1 keeps the latest start time, which is expiresAt minus the expiry length.
                // For example, 10000 minus 3000 gives 7000.
                jArr[1] = Math.max(jArr[1], entry.expiresAt() - entry.expiry().milliseconds);
                return;
            default:
                ChatEngine.Entry entry2 = (ChatEngine.Entry) obj;
                PeerStats peerActionContextComputeIfAbsent = (PeerStats) this.statsByPeer.computeIfAbsent(entry2.peerId(), new ValueMapper(17));
                // The start time is derived the same way. The view-once flag is true only for the
                // VIEW_ONCE expiry.
                ChatListModel.Message message = new ChatListModel.Message(entry2.expiresAt() - entry2.expiry().milliseconds, entry2.expiresAt(), entry2.outgoing(), entry2.image(), entry2.expiry() == ChatEnvelope.Expiry.VIEW_ONCE, entry2.state());
                peerActionContextComputeIfAbsent.live++;
                if (peerActionContextComputeIfAbsent.newest == null || PeerStats.isNewer(message, peerActionContextComputeIfAbsent.newest)) {
                    peerActionContextComputeIfAbsent.newest = message;
                }
                // unread counts incoming messages that are not read. unreadPhotos
                // counts the photos among them.
                if (!message.outgoing() && !"READ".equals(message.state())) {
                    peerActionContextComputeIfAbsent.unread++;
                    if (message.photo()) {
                        peerActionContextComputeIfAbsent.unreadPhotos++;
                    }
                    if (peerActionContextComputeIfAbsent.newestUnread == null || PeerStats.isNewer(message, peerActionContextComputeIfAbsent.newestUnread)) {
                        peerActionContextComputeIfAbsent.newestUnread = message;
                    }
                }
                // Keeps the earliest expiry seen across all of the peer's entries.
                peerActionContextComputeIfAbsent.nextExpiryAt = Math.min(peerActionContextComputeIfAbsent.nextExpiryAt, message.expiresAt());
                return;
        }
    }
}
