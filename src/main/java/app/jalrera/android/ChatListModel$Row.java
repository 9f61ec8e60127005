package app.jalrera.android;

import common.TextBuilder;
import java.util.Objects;
import java.util.UUID;

/**
 * Immutable value for one chat list row, identified by a UUID. Two rows are equal only when id,
 * pinned and newestAt all match.
 */
final class ChatListModel$Row extends TextBuilder {
    public ChatListModel$Row(UUID id, boolean pinned, long newestAt) {
        this.id = id;
        this.pinned = pinned;
        this.newestAt = newestAt;
    }

    @Override public final boolean equals(Object o) {
        if (!(o instanceof ChatListModel$Row)) return false;
        ChatListModel$Row other = (ChatListModel$Row) o;
        return pinned == other.pinned && newestAt == other.newestAt && Objects.equals(id, other.id);
    }

    @Override public final int hashCode() {
        // The hash uses exactly the fields that equals compares, so equal rows produce equal
        // hashes.
        int hash = kotlin.collections.c_2.a(Boolean.hashCode(pinned) * 31, 31, newestAt);
        return Objects.hashCode(id) + hash;
    }

    public UUID id() {
        return id;
    }

    public long newestAt() {
        return newestAt;
    }

    public boolean pinned() {
        return pinned;
    }

    @Override public final String toString() {
        Object[] values = {id, pinned, newestAt};
        // The split names are paired with values by index, so their order must match.
        String names = "id;pinned;newestAt";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        TextBuilder.appendHeader(ChatListModel$Row.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    private final UUID id;
    private final boolean pinned;
    private final long newestAt;
}
