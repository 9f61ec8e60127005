package app.jalrera.android;

import common.TextBuilder;
import java.util.Objects;

/**
 * Immutable summary of a chat's messages. equals and hashCode cover all eleven fields, so two
 * summaries are equal only when every count, flag, timestamp and delivery status matches.
 */
final class ChatListModel$Summary extends TextBuilder {
    public ChatListModel$Summary(int live, long unread, long unreadPhotos, boolean newestUnreadPhoto, boolean newestUnreadViewOnce, long newestAt, boolean newestOutgoing, boolean newestPhoto, boolean newestViewOnce, MessageStatus newestDelivery, long nextExpiryAt) {
        this.live = live;
        this.unread = unread;
        this.unreadPhotos = unreadPhotos;
        this.newestUnreadPhoto = newestUnreadPhoto;
        this.newestUnreadViewOnce = newestUnreadViewOnce;
        this.newestAt = newestAt;
        this.newestOutgoing = newestOutgoing;
        this.newestPhoto = newestPhoto;
        this.newestViewOnce = newestViewOnce;
        this.newestDelivery = newestDelivery;
        this.nextExpiryAt = nextExpiryAt;
    }

    @Override public final boolean equals(Object o) {
        if (!(o instanceof ChatListModel$Summary)) return false;
        ChatListModel$Summary other = (ChatListModel$Summary) o;
        return newestUnreadPhoto == other.newestUnreadPhoto && newestUnreadViewOnce == other.newestUnreadViewOnce && newestOutgoing == other.newestOutgoing && newestPhoto == other.newestPhoto && newestViewOnce == other.newestViewOnce && live == other.live && unread == other.unread && unreadPhotos == other.unreadPhotos && newestAt == other.newestAt && nextExpiryAt == other.nextExpiryAt && Objects.equals(newestDelivery, other.newestDelivery);
    }

    @Override public final int hashCode() {
        // The hash is built in two stages. The first four flags go in first, then newestViewOnce,
        // live, the three long values and nextExpiryAt, and newestDelivery is added last. Every
        // field compared in equals contributes.
        int flags = kotlin.collections.c_2.b(kotlin.collections.c_2.b(kotlin.collections.c_2.b(Boolean.hashCode(newestUnreadPhoto) * 31, 31, newestUnreadViewOnce), 31, newestOutgoing), 31, newestPhoto);
        int hash = kotlin.collections.c_2.a(kotlin.collections.c_2.a(kotlin.collections.c_2.a(kotlin.collections.c_2.a(((Boolean.hashCode(newestViewOnce) + flags) * 31 + live) * 31, 31, unread), 31, unreadPhotos), 31, newestAt), 31, nextExpiryAt);
        return Objects.hashCode(newestDelivery) + hash;
    }

    public int live() {
        return live;
    }

    public long newestAt() {
        return newestAt;
    }

    public MessageStatus newestDelivery() {
        return newestDelivery;
    }

    public boolean newestOutgoing() {
        return newestOutgoing;
    }

    public boolean newestPhoto() {
        return newestPhoto;
    }

    public boolean newestUnreadPhoto() {
        return newestUnreadPhoto;
    }

    public boolean newestUnreadViewOnce() {
        return newestUnreadViewOnce;
    }

    public boolean newestViewOnce() {
        return newestViewOnce;
    }

    public long nextExpiryAt() {
        return nextExpiryAt;
    }

    @Override public final String toString() {
        // names holds eleven entries for eleven values, paired by index. Reordering one list
        // without the other mislabels the output.
        Object[] values = {live, unread, unreadPhotos, newestUnreadPhoto, newestUnreadViewOnce, newestAt, newestOutgoing, newestPhoto, newestViewOnce, newestDelivery, nextExpiryAt};
        String names = "live;unread;unreadPhotos;newestUnreadPhoto;newestUnreadViewOnce;newestAt;newestOutgoing;newestPhoto;newestViewOnce;newestDelivery;nextExpiryAt";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        TextBuilder.appendHeader(ChatListModel$Summary.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    public long unread() {
        return unread;
    }

    public long unreadPhotos() {
        return unreadPhotos;
    }

    /**
     * Shared all-zero summary with delivery NONE. Since equality is field by field, any summary
     * built with these same values equals EMPTY.
     */
    static final ChatListModel$Summary EMPTY = new ChatListModel$Summary(0, 0L, 0L, false, false, 0L, false, false, false, MessageStatus.NONE, 0L);
    private final int live;
    private final long unread;
    private final long unreadPhotos;
    private final boolean newestUnreadPhoto;
    private final boolean newestUnreadViewOnce;
    private final long newestAt;
    private final boolean newestOutgoing;
    private final boolean newestPhoto;
    private final boolean newestViewOnce;
    private final MessageStatus newestDelivery;
    private final long nextExpiryAt;
}
