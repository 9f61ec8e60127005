package app.jalrera.android;

/**
 * What one peer's entries add up to for the chat list (PeerStatsCollector): how many entries, how
 * many incoming ones are unread and how many of those are photos, the newest message, the unread
 * one kept for action and the earliest expiry.
 */
public final class PeerActionContext {
    public int contacts;
    public int images;
    public int encryptedIncompleteUploads;
    public ChatListModel.Message latest;
    public ChatListModel.Message oldestRequiringAction;
    public long expiresAt;

    /** Whether a was sent after b; a tie goes to the later expiry. */
    public static boolean isNewer(ChatListModel.Message a, ChatListModel.Message b) {
        return a.createdAt() != b.createdAt() ? a.createdAt() > b.createdAt() : a.expiresAt() > b.expiresAt();
    }
}
