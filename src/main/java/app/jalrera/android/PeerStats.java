/*
 * Mutable per-peer tally of live, unread and unread-photo counts, the next expiry time, and the
 * newest and newest unread messages, plus the ordering rule used to pick the newest.
 */
package app.jalrera.android;

public final class PeerStats {
    public int live;
    public long nextExpiryAt;
    public long unreadPhotos;
    public ChatListModel.Message newest;
    public ChatListModel.Message newestUnread;
    public long unread;

    /** True when candidate sorts after current. */
    public static boolean isNewer(ChatListModel.Message candidate, ChatListModel.Message current) {
        // Ties on creation time fall through in order: view-once wins, then photo, then outgoing,
        // and finally the state that MessageStatus orders earlier. Two equal messages return
        // false.
        if (candidate.createdAt() != current.createdAt()) return candidate.createdAt() > current.createdAt();
        if (candidate.viewOnce() != current.viewOnce()) return candidate.viewOnce();
        if (candidate.photo() != current.photo()) return candidate.photo();
        if (candidate.outgoing() != current.outgoing()) return candidate.outgoing();
        return MessageStatus.parse(candidate.state()).compareTo(MessageStatus.parse(current.state())) < 0;
    }
}
