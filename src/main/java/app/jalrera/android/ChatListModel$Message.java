package app.jalrera.android;

import common.TextBuilder;
import java.util.Objects;

/**
 * Immutable value for one message. equals compares all six fields, and a null state equals only
 * another null state.
 */
final class ChatListModel$Message extends TextBuilder {
    public ChatListModel$Message(long createdAt, long expiresAt, boolean outgoing, boolean photo, boolean viewOnce, String state) {
        this.createdAt = createdAt;
        this.expiresAt = expiresAt;
        this.outgoing = outgoing;
        this.photo = photo;
        this.viewOnce = viewOnce;
        this.state = state;
    }

    public long createdAt() {
        return createdAt;
    }

    @Override public final boolean equals(Object o) {
        if (!(o instanceof ChatListModel$Message)) return false;
        ChatListModel$Message other = (ChatListModel$Message) o;
        return outgoing == other.outgoing && photo == other.photo && viewOnce == other.viewOnce && createdAt == other.createdAt && expiresAt == other.expiresAt && Objects.equals(state, other.state);
    }

    public long expiresAt() {
        return expiresAt;
    }

    @Override public final int hashCode() {
        // The hash folds in the same six fields that equals compares, so equal messages hash
        // equally. A field added to equals must be added here as well.
        int hash = kotlin.collections.c_2.a(kotlin.collections.c_2.a(kotlin.collections.c_2.b(kotlin.collections.c_2.b(Boolean.hashCode(outgoing) * 31, 31, photo), 31, viewOnce), 31, createdAt), 31, expiresAt);
        return Objects.hashCode(state) + hash;
    }

    public boolean outgoing() {
        return outgoing;
    }

    public boolean photo() {
        return photo;
    }

    public String state() {
        return state;
    }

    @Override public final String toString() {
        // The loop reads values[i] for the i-th name, so values and names must list the fields in
        // the same order and number.
        Object[] values = {createdAt, expiresAt, outgoing, photo, viewOnce, state};
        String names = "createdAt;expiresAt;outgoing;photo;viewOnce;state";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        TextBuilder.appendHeader(ChatListModel$Message.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    public boolean viewOnce() {
        return viewOnce;
    }

    private final long createdAt;
    private final long expiresAt;
    private final boolean outgoing;
    private final boolean photo;
    private final boolean viewOnce;
    private final String state;
}
