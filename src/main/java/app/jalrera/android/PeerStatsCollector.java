/*
 * Folds chat entries into per-peer records in statsByPeer, creating a record the first time a peer
 * id appears. Mode 0 counts unread incoming entries and keeps the latest start time. Other modes
 * build a PeerStats with live and unread totals, the newest message, the newest unread message and
 * the soonest expiry. One collector is fed each entry in turn, so the records are complete only
 * after the whole stream has been consumed.
 */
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

    public PeerStatsCollector(HashMap statsByPeer, int mode) {
        this.mode = mode;
        this.statsByPeer = statsByPeer;
    }

    @Override
    public final void accept(Object item) {
        switch (this.mode) {
            case 0:
                ChatEngine.Entry entry = (ChatEngine.Entry) item;
                long[] counts = (long[]) this.statsByPeer.computeIfAbsent(entry.peerId(), new ValueMapper(18));
                if (!entry.outgoing() && !entry.state().equals("READ")) {
                    counts[0] = counts[0] + 1;
                }
                // The start is expiresAt minus the expiry length: an entry expiring at 90,000 with
                // a 60,000 ms expiry gives 30,000, and slot 1 keeps the largest such value.
                counts[1] = Math.max(counts[1], entry.expiresAt() - entry.expiry().milliseconds);
                return;
            default:
                ChatEngine.Entry entry2 = (ChatEngine.Entry) item;
                PeerStats summary = (PeerStats) this.statsByPeer.computeIfAbsent(entry2.peerId(), new ValueMapper(17));
                ChatListModel.Message message = new ChatListModel.Message(entry2.expiresAt() - entry2.expiry().milliseconds, entry2.expiresAt(), entry2.outgoing(), entry2.image(), entry2.expiry() == ChatEnvelope.Expiry.VIEW_ONCE, entry2.state());
                summary.live++;
                if (summary.newest == null || PeerStats.isNewer(message, summary.newest)) {
                    summary.newest = message;
                }
                // unread counts incoming messages that are not read. unreadPhotos
                // counts the photos among them.
                if (!message.outgoing() && !"READ".equals(message.state())) {
                    summary.unread++;
                    if (message.photo()) {
                        summary.unreadPhotos++;
                    }
                    if (summary.newestUnread == null || PeerStats.isNewer(message, summary.newestUnread)) {
                        summary.newestUnread = message;
                    }
                }
                // Keeps the smallest expiresAt seen so far for this peer.
                summary.nextExpiryAt = Math.min(summary.nextExpiryAt, message.expiresAt());
                return;
        }
    }
}
