/*
 * Four immutable value types for the chat list, each written out as a record would be: a
 * constructor that stores every field, one accessor per field, and equals, hashCode and toString
 * over all fields. Line pairs an icon with text and an emphasis flag. Message holds one message's
 * times, direction, photo and view-once flags and state. Row names a listed chat with its pin
 * state and newest time. Summary gathers a chat's counts and newest-message facts, with EMPTY as
 * its all-zero value. Every field is final and is set once by its constructor.
 */
package app.jalrera.android;

import common.HeaderRecordBase;
import java.util.Objects;
import java.util.UUID;

/** Records behind the chat list: rows, lines, messages and summaries. */
final class ChatListModel {
static final class Line extends HeaderRecordBase {
    public Line(LineIcon icon, String text, boolean emphasis) {
        this.icon = icon;
        this.text = text;
        this.emphasis = emphasis;
    }

    public boolean emphasis() {
        return emphasis;
    }

    /**
     * Compares all three fields. A null or any other type is unequal through the instanceof test,
     * and because the class is final no subclass can break symmetry. Keep this in step with
     * hashCode whenever a field is added.
     */
    @Override public final boolean equals(Object o) {
        if (!(o instanceof Line)) return false;
        Line other = (Line) o;
        return emphasis == other.emphasis && Objects.equals(icon, other.icon) && Objects.equals(text, other.text);
    }

    @Override public final int hashCode() {
        // Uses the same three fields as equals, so equal lines hash equally. For example, a null
        // icon, emphasis true and null text give (0 + 1231 * 31) * 31 + 0 = 1182991.
        return (Objects.hashCode(icon) + Boolean.hashCode(emphasis) * 31) * 31 + Objects.hashCode(text);
    }

    public LineIcon icon() {
        return icon;
    }

    public String text() {
        return text;
    }

    @Override public final String toString() {
        // The values and names lists are paired by index, so they must list the fields in the same
        // order. A Line with text "Hi" and emphasis false ends with "text=Hi, emphasis=false]"
        // after its icon entry.
        Object[] values = {icon, text, emphasis};
        String names = "icon;text;emphasis";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        HeaderRecordBase.appendHeader(Line.class, builder, "[");
        for (int i = 0; i < fields.length; i++) {
            builder.append(fields[i]).append("=").append(values[i]);
            if (i != fields.length - 1) builder.append(", ");
        }
        return builder.append("]").toString();
    }

    private final LineIcon icon;
    private final String text;
    private final boolean emphasis;
}

static final class Message extends HeaderRecordBase {
    public Message(long createdAt, long expiresAt, boolean outgoing, boolean photo, boolean viewOnce, String state) {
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
        if (!(o instanceof Message)) return false;
        Message other = (Message) o;
        // The primitive fields are compared first and state last with Objects.equals, so a null
        // state equals only another null state.
        return outgoing == other.outgoing && photo == other.photo && viewOnce == other.viewOnce && createdAt == other.createdAt && expiresAt == other.expiresAt && Objects.equals(state, other.state);
    }

    public long expiresAt() {
        return expiresAt;
    }

    @Override public final int hashCode() {
        // Chains the two flags and both times through RecordHashSteps and adds the state's hash
        // last. It covers the same six fields as equals, so equal messages hash equally.
        int hash = kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixBooleanHash(kotlin.collections.RecordHashSteps.mixBooleanHash(Boolean.hashCode(outgoing) * 31, 31, photo), 31, viewOnce), 31, createdAt), 31, expiresAt);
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
        // The array order must match the names string field for field. If names is longer, the
        // loop fails with an index error; if values is longer, its extra entries are never
        // printed.
        Object[] values = {createdAt, expiresAt, outgoing, photo, viewOnce, state};
        String names = "createdAt;expiresAt;outgoing;photo;viewOnce;state";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        HeaderRecordBase.appendHeader(Message.class, builder, "[");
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

static final class Row extends HeaderRecordBase {
    public Row(UUID id, boolean pinned, long newestAt) {
        this.id = id;
        this.pinned = pinned;
        this.newestAt = newestAt;
    }

    @Override public final boolean equals(Object o) {
        if (!(o instanceof Row)) return false;
        Row other = (Row) o;
        // Two rows are equal only when id, pin state and newest time all match. A row for the same
        // chat whose newest time changed therefore compares unequal to its earlier version.
        return pinned == other.pinned && newestAt == other.newestAt && Objects.equals(id, other.id);
    }

    @Override public final int hashCode() {
        // Starts from pinned, mixes in newestAt, then adds the id's hash, which is zero when id is
        // null.
        int hash = kotlin.collections.RecordHashSteps.mixLongHash(Boolean.hashCode(pinned) * 31, 31, newestAt);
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
        String names = "id;pinned;newestAt";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        HeaderRecordBase.appendHeader(Row.class, builder, "[");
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

static final class Summary extends HeaderRecordBase {
    /**
     * The arguments follow the field order below. Several neighbouring parameters are booleans or
     * longs of the same type, so a swapped pair still compiles; check the order against the names
     * list in toString.
     */
    public Summary(int live, long unread, long unreadPhotos, boolean newestUnreadPhoto, boolean newestUnreadViewOnce, long newestAt, boolean newestOutgoing, boolean newestPhoto, boolean newestViewOnce, MessageStatus newestDelivery, long nextExpiryAt) {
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
        if (!(o instanceof Summary)) return false;
        Summary other = (Summary) o;
        // All eleven fields are compared. newestDelivery uses Objects.equals, so a null status is
        // accepted and equals only another null.
        return newestUnreadPhoto == other.newestUnreadPhoto && newestUnreadViewOnce == other.newestUnreadViewOnce && newestOutgoing == other.newestOutgoing && newestPhoto == other.newestPhoto && newestViewOnce == other.newestViewOnce && live == other.live && unread == other.unread && unreadPhotos == other.unreadPhotos && newestAt == other.newestAt && nextExpiryAt == other.nextExpiryAt && Objects.equals(newestDelivery, other.newestDelivery);
    }

    @Override public final int hashCode() {
        // Hashes the four leading flags first; the next line adds newestViewOnce, multiplies in
        // live and then mixes the four longs. Every field that equals compares is included, so
        // equal summaries hash equally.
        int flags = kotlin.collections.RecordHashSteps.mixBooleanHash(kotlin.collections.RecordHashSteps.mixBooleanHash(kotlin.collections.RecordHashSteps.mixBooleanHash(Boolean.hashCode(newestUnreadPhoto) * 31, 31, newestUnreadViewOnce), 31, newestOutgoing), 31, newestPhoto);
        int hash = kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(((Boolean.hashCode(newestViewOnce) + flags) * 31 + live) * 31, 31, unread), 31, unreadPhotos), 31, newestAt), 31, nextExpiryAt);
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
        // The values must stay in the order of names, which lists all eleven fields. A field added
        // to one but not the other shifts every later label or fails with an index error.
        Object[] values = {live, unread, unreadPhotos, newestUnreadPhoto, newestUnreadViewOnce, newestAt, newestOutgoing, newestPhoto, newestViewOnce, newestDelivery, nextExpiryAt};
        String names = "live;unread;unreadPhotos;newestUnreadPhoto;newestUnreadViewOnce;newestAt;newestOutgoing;newestPhoto;newestViewOnce;newestDelivery;nextExpiryAt";
        String[] fields = names.length() == 0 ? new String[0] : names.split(";");
        StringBuilder builder = new StringBuilder();
        HeaderRecordBase.appendHeader(Summary.class, builder, "[");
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
     * The summary of a chat with nothing in it: zero counts and times, every flag false, and
     * MessageStatus.NONE rather than null as the newest delivery.
     */
    static final Summary EMPTY = new Summary(0, 0L, 0L, false, false, 0L, false, false, false, MessageStatus.NONE, 0L);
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
}
