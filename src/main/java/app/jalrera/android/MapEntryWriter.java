/*
 * Writes each key/value pair it receives into the target map, transforming the value by mode. Mode
 * 0 builds a chat-list summary from per-peer stats. Mode 1 hands the merge to
 * ChatListContents.putSummary. Any other mode stores a copy of a byte array under a string key.
 */
package app.jalrera.android;

import java.util.HashMap;
import java.util.UUID;
import java.util.function.BiConsumer;

public final class MapEntryWriter implements BiConsumer {
    public final int mode;
    /**
     * Raw HashMap, so key and value types are enforced only by the casts in each branch; a wrong
     * type fails with ClassCastException.
     */
    public final HashMap target;

    public MapEntryWriter(HashMap target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void accept(Object mapKey, Object mapValue) {
        switch (this.mode) {
            case 0:
                UUID chatId = (UUID) mapKey;
                PeerStats stats = (PeerStats) mapValue;
                ChatListModel.Summary summary;
                // A zero live count uses the shared EMPTY summary, and newest is never read.
                if (stats.live == 0) {
                    summary = ChatListModel.Summary.EMPTY;
                } else {
                    // newestUnread may be null here, but newest is dereferenced unguarded, so it must be
                    // set whenever live is nonzero.
                    summary = new ChatListModel.Summary(stats.live, stats.unread, stats.unreadPhotos, stats.newestUnread != null && stats.newestUnread.photo(), stats.newestUnread != null && stats.newestUnread.viewOnce(), stats.newest.createdAt(), stats.newest.outgoing(), stats.newest.photo(), stats.newest.viewOnce(), MessageStatus.parse(stats.newest.state()), stats.nextExpiryAt);
                }
                // Any existing summary for the chat is replaced.
                this.target.put(chatId, summary);
                return;
            case 1:
                UUID mergedChatId = (UUID) mapKey;
                ChatListModel.Summary mergedSummary = (ChatListModel.Summary) mapValue;
                MainActivity.ChatListContents.putSummary(this.target, mergedChatId, mergedSummary);
                return;
            default:
                String key = (String) mapKey;
                byte[] value = (byte[]) mapValue;
                // Cloning keeps the target from sharing arrays with the source map, so wiping or
                // changing one copy leaves the other intact.
                this.target.put(key, value.clone());
                return;
        }
    }
}
