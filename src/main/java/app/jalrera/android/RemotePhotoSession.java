/*
 * Immutable value types for a remote photo session. Session and Start bind a session id to
 * contacts and a PublicBundle key. Send, Packet, Delivery and Exchange carry typed ciphertext with
 * an expiry, and Frame holds one piece of photo data with its position counters. Approval and
 * AccountType each hold a single contact, or a user id paired with a type string. Every field is
 * final and set once in the constructor, and equals and hashCode cover every field. toString lists
 * names and values, except in Frame and Send, which return fixed text.
 */
package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;
import records.RecordBase;
import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.PublicBundle;

/** Records of a remote photo session: the session, its packets, frames and approvals. */
final class RemotePhotoSession {
/**
 * Pairs a user id with a type string. Two instances are equal only when both fields match, and
 * because Objects.equals is used, a null field matches only another null field.
 */
static final class AccountType extends RecordBase {
    private final UUID userId;
    private final String userType;

    public AccountType(UUID userId, String userType) {
        this.userId = userId;
        this.userType = userType;
    }

    /**
     * The instanceof test rejects null and every other class, so a different record type holding
     * the same user id and type is never equal to this one.
     */
    @Override
    public final boolean equals(Object o) {
        if (o instanceof AccountType) {
            AccountType type = (AccountType) o;
            if (Objects.equals(userId, type.userId) && Objects.equals(userType, type.userType)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        UUID userId = this.userId;
        String userType = this.userType;
        // The result works out to 31 × hash(userId) + hash(userType), so the field order matters.
        // For example, hashes 1 and 2 give 33, while the swapped order would give 63. A null field
        // contributes 0 through Objects.hashCode.
        int hash = Objects.hashCode(userId) * 31;
        return Objects.hashCode(userType) + hash;
    }

    @Override
    public final String toString() {
        UUID userId = this.userId;
        String userType = this.userType;
        // The order of values must match the order of the names produced by the split below,
        // because the loop pairs values[i] with names[i] by index.
        Object[] values = new Object[2];
        int i = 0;
        values[0] = userId;
        values[1] = userType;
        String[] names;
        if ("userId;userType".length() == 0) {
            names = new String[0];
        } else {
            // Splitting on ";" yields exactly two names, the same count as the values array, so
            // the loop never reads past either array.
            names = "userId;userType".split(";");
        }
        Class<AccountType> recordClass = AccountType.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        // i starts at 0 from its declaration. The ", " separator goes after every pair but the
        // last, so the text after the bracket reads "userId=…, userType=…" with no trailing comma.
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public UUID userId() {
        return userId;
    }

    public String userType() {
        return userType;
    }
}

/**
 * Wraps a single requesting contact. Equality and hashing are delegated entirely to
 * ChatEngine.Contact's own equals and hashCode, so two approvals match exactly when their contacts
 * do.
 */
static final class Approval extends RecordBase {
    private final ChatEngine.Contact requester;

    public Approval(ChatEngine.Contact requester) {
        this.requester = requester;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Approval) {
            Approval approval = (Approval) o;
            if (Objects.equals(requester, approval.requester)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // With only one field there is no 31-multiplier step. A null requester hashes to 0.
        return Objects.hashCode(requester);
    }

    public ChatEngine.Contact requester() {
        return requester;
    }

    @Override
    public final String toString() {
        ChatEngine.Contact requester = this.requester;
        Object[] values = new Object[1];
        int i = 0;
        values[0] = requester;
        String[] names;
        if ("requester".length() == 0) {
            names = new String[0];
        } else {
            names = "requester".split(";");
        }
        Class<Approval> recordClass = Approval.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}

/**
 * Wraps one Packet. Equality and hashing follow the wrapped packet, so two deliveries of equal
 * packets are interchangeable as map keys or set entries.
 */
static final class Delivery extends RecordBase {
    private final Packet packet;

    public Delivery(Packet packet) {
        this.packet = packet;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Delivery) {
            Delivery delivery = (Delivery) o;
            if (Objects.equals(packet, delivery.packet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(packet);
    }

    public Packet packet() {
        return packet;
    }

    @Override
    public final String toString() {
        Packet packet = this.packet;
        Object[] values = new Object[1];
        int i = 0;
        values[0] = packet;
        String[] names;
        if ("packet".length() == 0) {
            names = new String[0];
        } else {
            names = "packet".split(";");
        }
        Class<Delivery> recordClass = Delivery.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}

/**
 * Pairs a UUID with an outgoing Send. Both fields take part in equality, so the same Send under a
 * different acknowledge id is a different Exchange.
 */
static final class Exchange extends RecordBase {
    private final UUID acknowledge;
    private final Send packet;

    public Exchange(UUID acknowledge, Send packet) {
        this.acknowledge = acknowledge;
        this.packet = packet;
    }

    public UUID acknowledge() {
        return acknowledge;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Exchange) {
            Exchange exchange = (Exchange) o;
            if (Objects.equals(acknowledge, exchange.acknowledge) && Objects.equals(packet, exchange.packet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        UUID acknowledge = this.acknowledge;
        Send packet = this.packet;
        // This uses the same scheme as AccountType: 31 × hash(acknowledge) + hash(packet). Send's
        // hashCode is therefore folded in with multiplier 1.
        int hash = Objects.hashCode(acknowledge) * 31;
        return Objects.hashCode(packet) + hash;
    }

    public Send packet() {
        return packet;
    }

    @Override
    public final String toString() {
        UUID acknowledge = this.acknowledge;
        Send packet = this.packet;
        Object[] values = new Object[2];
        int i = 0;
        values[0] = acknowledge;
        values[1] = packet;
        String[] names;
        if ("acknowledge;packet".length() == 0) {
            names = new String[0];
        } else {
            names = "acknowledge;packet".split(";");
        }
        Class<Exchange> recordClass = Exchange.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}

/**
 * Holds one frame of a photo session: two UUIDs, an action string, four long counters (photoId,
 * cursor, offset, total), a boolean, a byte array and a ChatEnvelope. Any field can be read back
 * through its accessor. Because the class is immutable, moving to the next chunk means building a
 * new Frame.
 */
static final class Frame extends RecordBase {
    private final UUID sessionId;
    private final UUID requestId;
    private final String action;
    private final long photoId;
    private final long cursor;
    private final long offset;
    private final long total;
    private final boolean more;
    private final byte[] data;
    private final ChatEnvelope message;

    /**
     * The data array is stored as passed, without a copy. data() therefore returns the very array
     * the caller supplied, and later writes to it by either side show through in this frame.
     */
    public Frame(UUID sessionId, UUID requestId, String action, long photoId, long cursor,
            long offset, long total, boolean more, byte[] data, ChatEnvelope message) {
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.action = action;
        this.photoId = photoId;
        this.cursor = cursor;
        this.offset = offset;
        this.total = total;
        this.more = more;
        this.data = data;
        this.message = message;
    }

    public String action() {
        return action;
    }

    public long cursor() {
        return cursor;
    }

    public byte[] data() {
        return data;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Frame) {
            Frame frame = (Frame) o;
            // The five primitive fields are compared first, then the five object fields through
            // Objects.equals. All ten must match for the frames to be equal.
            if (more == frame.more && photoId == frame.photoId && cursor == frame.cursor && offset == frame.offset
                    && total == frame.total && Objects.equals(sessionId, frame.sessionId)
                    && Objects.equals(requestId, frame.requestId) && Objects.equals(action, frame.action)
                    && Objects.equals(data, frame.data) && Objects.equals(message, frame.message)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        boolean more = this.more;
        long photoId = this.photoId;
        long cursor = this.cursor;
        long offset = this.offset;
        long total = this.total;
        UUID sessionId = this.sessionId;
        UUID requestId = this.requestId;
        String action = this.action;
        byte[] data = this.data;
        ChatEnvelope message = this.message;
        // Folds more, photoId, cursor, offset, total, sessionId, requestId and action into one int
        // through the RecordBase and RecordHashSteps helpers, each step with multiplier 31. The
        // fields hashed here must stay the same set that equals compares, or two equal frames
        // could hash differently.
        int hash = RecordBase.mixStringHash(RecordBase.mixHash(requestId,
                RecordBase.mixHash(sessionId,
                kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(Boolean.hashCode(more)
                * 31, 31, photoId), 31, cursor), 31, offset), 31, total), 31), 31), 31, action);
        // data is added to the running hash and multiplied by 31. message is then added last with
        // multiplier 1, the same closing step the smaller classes use.
        int dataHash = (Objects.hashCode(data) + hash) * 31;
        return Objects.hashCode(message) + dataHash;
    }

    public ChatEnvelope message() {
        return message;
    }

    public boolean more() {
        return more;
    }

    public long offset() {
        return offset;
    }

    public long photoId() {
        return photoId;
    }

    public UUID requestId() {
        return requestId;
    }

    public UUID sessionId() {
        return sessionId;
    }

    /**
     * Returns a fixed string that names no field. Chunk bytes, ids, counters and the envelope
     * therefore never appear in any string built from a Frame, unlike the field-by-field output of
     * the other classes.
     */
    @Override
    public String toString() {
        return "PhotoFrame[redacted]";
    }

    public long total() {
        return total;
    }
}

/**
 * Holds a received item: packet id, sender user and device ids, expiry, an int type and
 * ciphertext. It matches Send's four fields plus the two sender ids.
 */
static final class Packet extends RecordBase {
    private final UUID id;
    private final UUID senderId;
    private final UUID senderDeviceId;
    private final long expiresAt;
    private final int type;
    private final byte[] ciphertext;

    public Packet(UUID id, UUID senderId, UUID senderDeviceId, long expiresAt, int type,
            byte[] ciphertext) {
        this.id = id;
        this.senderId = senderId;
        this.senderDeviceId = senderDeviceId;
        this.expiresAt = expiresAt;
        this.type = type;
        this.ciphertext = ciphertext;
    }

    public byte[] ciphertext() {
        return ciphertext;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Packet) {
            Packet packet = (Packet) o;
            if (type == packet.type && expiresAt == packet.expiresAt && Objects.equals(id, packet.id)
                    && Objects.equals(senderId, packet.senderId)
                    && Objects.equals(senderDeviceId, packet.senderDeviceId)
                    && Objects.equals(ciphertext, packet.ciphertext)) {
                return true;
            }
        }
        return false;
    }

    public long expiresAt() {
        return expiresAt;
    }

    @Override
    public final int hashCode() {
        int type = this.type;
        long expiresAt = this.expiresAt;
        UUID id = this.id;
        UUID senderId = this.senderId;
        UUID senderDeviceId = this.senderDeviceId;
        byte[] ciphertext = this.ciphertext;
        // The hash is seeded with type × 31, then expiresAt, id, senderId and senderDeviceId are
        // folded in through the helpers with multiplier 31. ciphertext is added last with
        // multiplier 1.
        int hash = RecordBase.mixHash(senderDeviceId,
                RecordBase.mixHash(senderId, RecordBase.mixHash(id, kotlin.collections.RecordHashSteps.mixLongHash(type * 31, 31, expiresAt), 31), 31), 31);
        return Objects.hashCode(ciphertext) + hash;
    }

    public UUID id() {
        return id;
    }

    public UUID senderDeviceId() {
        return senderDeviceId;
    }

    public UUID senderId() {
        return senderId;
    }

    @Override
    public final String toString() {
        UUID id = this.id;
        UUID senderId = this.senderId;
        UUID senderDeviceId = this.senderDeviceId;
        // The long and int are boxed so they can be stored in the Object[] values alongside the
        // reference fields.
        Long boxedExpiresAt = expiresAt;
        Integer boxedType = type;
        byte[] ciphertext = this.ciphertext;
        Object[] values = new Object[6];
        int i = 0;
        values[0] = id;
        values[1] = senderId;
        values[2] = senderDeviceId;
        values[3] = boxedExpiresAt;
        values[4] = boxedType;
        // The ciphertext array is passed to StringBuilder.append(Object), which uses the array's
        // default toString (its type and identity hash). Its bytes are therefore not written into
        // the text.
        values[5] = ciphertext;
        String[] names;
        if ("id;senderId;senderDeviceId;expiresAt;type;ciphertext".length() == 0) {
            names = new String[0];
        } else {
            names = "id;senderId;senderDeviceId;expiresAt;type;ciphertext".split(";");
        }
        Class<Packet> recordClass = Packet.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public int type() {
        return type;
    }
}

/**
 * Holds an outgoing item: id, expiry, int type and ciphertext, without the sender fields that
 * Packet carries. Exchange wraps one of these together with an acknowledged id.
 */
static final class Send extends RecordBase {
    private final UUID id;
    private final long expiresAt;
    private final int type;
    private final byte[] ciphertext;

    public Send(UUID id, long expiresAt, int type, byte[] ciphertext) {
        this.id = id;
        this.expiresAt = expiresAt;
        this.type = type;
        this.ciphertext = ciphertext;
    }

    public byte[] ciphertext() {
        return ciphertext;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Send) {
            Send send = (Send) o;
            // Two sends are equal only when type, expiry, id and the ciphertext reference all
            // match through Objects.equals.
            if (type == send.type && expiresAt == send.expiresAt && Objects.equals(id, send.id)
                    && Objects.equals(ciphertext, send.ciphertext)) {
                return true;
            }
        }
        return false;
    }

    public long expiresAt() {
        return expiresAt;
    }

    @Override
    public final int hashCode() {
        int type = this.type;
        long expiresAt = this.expiresAt;
        UUID id = this.id;
        byte[] ciphertext = this.ciphertext;
        // Uses the same seed and fold as Packet, but without the two sender ids. The ciphertext
        // hash is added last.
        int hash = RecordBase.mixHash(id, kotlin.collections.RecordHashSteps.mixLongHash(type * 31, 31, expiresAt), 31);
        return Objects.hashCode(ciphertext) + hash;
    }

    public UUID id() {
        return id;
    }

    /**
     * Returns a fixed string, as Frame does, so the id, expiry, type and ciphertext of a Send
     * never show up in its string form.
     */
    @Override
    public String toString() {
        return "PhotoSend[redacted]";
    }

    public int type() {
        return type;
    }
}

/**
 * Holds a session: its id, the requesting and owning contacts, an accepted flag, an expiry and the
 * key bundle. Since every field is final, marking a session accepted or moving its expiry means
 * constructing a new Session.
 */
static final class Session extends RecordBase {
    private final UUID id;
    private final ChatEngine.Contact requester;
    private final ChatEngine.Contact owner;
    private final boolean accepted;
    private final long expiresAt;
    private final PublicBundle key;

    public Session(UUID id, ChatEngine.Contact requester, ChatEngine.Contact owner, boolean accepted,
            long expiresAt, PublicBundle key) {
        this.id = id;
        this.requester = requester;
        this.owner = owner;
        this.accepted = accepted;
        this.expiresAt = expiresAt;
        this.key = key;
    }

    public boolean accepted() {
        return accepted;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Session) {
            Session session = (Session) o;
            // The accepted flag and the expiry take part in equality. A pending session and the
            // accepted session with the same id are therefore not equal, so a set can hold both.
            if (accepted == session.accepted && expiresAt == session.expiresAt && Objects.equals(id, session.id)
                    && Objects.equals(requester, session.requester) && Objects.equals(owner, session.owner)
                    && Objects.equals(key, session.key)) {
                return true;
            }
        }
        return false;
    }

    public long expiresAt() {
        return expiresAt;
    }

    @Override
    public final int hashCode() {
        boolean accepted = this.accepted;
        long expiresAt = this.expiresAt;
        UUID id = this.id;
        ChatEngine.Contact requester = this.requester;
        ChatEngine.Contact owner = this.owner;
        PublicBundle key = this.key;
        // The hash is seeded with Boolean.hashCode(accepted) × 31, then expiresAt and id are
        // folded in. requester, owner and key follow, each added and then multiplied by 31, except
        // key, which is added last.
        int hash = RecordBase.mixHash(id, kotlin.collections.RecordHashSteps.mixLongHash(Boolean.hashCode(accepted) * 31, 31, expiresAt), 31);
        int requesterHash = (Objects.hashCode(requester) + hash) * 31;
        int ownerHash = (Objects.hashCode(owner) + requesterHash) * 31;
        return Objects.hashCode(key) + ownerHash;
    }

    public UUID id() {
        return id;
    }

    public PublicBundle key() {
        return key;
    }

    public ChatEngine.Contact owner() {
        return owner;
    }

    public ChatEngine.Contact requester() {
        return requester;
    }

    @Override
    public final String toString() {
        UUID id = this.id;
        ChatEngine.Contact requester = this.requester;
        ChatEngine.Contact owner = this.owner;
        // accepted and expiresAt are boxed so they fit into the Object[] values array at index 3
        // and index 4.
        Boolean boxedAccepted = accepted;
        Long boxedExpiresAt = expiresAt;
        PublicBundle key = this.key;
        Object[] values = new Object[6];
        int i = 0;
        values[0] = id;
        values[1] = requester;
        values[2] = owner;
        values[3] = boxedAccepted;
        values[4] = boxedExpiresAt;
        values[5] = key;
        String[] names;
        if ("id;requester;owner;accepted;expiresAt;key".length() == 0) {
            names = new String[0];
        } else {
            // Yields six names in the same order as the six values, so each name lines up with its
            // value by index in the loop.
            names = "id;requester;owner;accepted;expiresAt;key".split(";");
        }
        Class<Session> recordClass = Session.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}

/**
 * Holds a session id, the owning contact and a key bundle: the same three values Session keeps
 * under those names, without requester, accepted or expiry.
 */
static final class Start extends RecordBase {
    private final UUID id;
    private final ChatEngine.Contact owner;
    private final PublicBundle key;

    public Start(UUID id, ChatEngine.Contact owner, PublicBundle key) {
        this.id = id;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof Start) {
            Start start = (Start) o;
            // All three fields must match. Two starts for the same id but with a different key
            // bundle are not equal.
            if (Objects.equals(id, start.id) && Objects.equals(owner, start.owner) && Objects.equals(key, start.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        UUID id = this.id;
        ChatEngine.Contact owner = this.owner;
        PublicBundle key = this.key;
        // The full result is 31² × hash(id) + 31 × hash(owner) + hash(key). For example, hashes 1,
        // 2 and 3 give 961 + 62 + 3 = 1026. When all three fields are null, every term is 0 and
        // the result is 0.
        int idHash = Objects.hashCode(id) * 31;
        int ownerHash = (Objects.hashCode(owner) + idHash) * 31;
        return Objects.hashCode(key) + ownerHash;
    }

    public UUID id() {
        return id;
    }

    public PublicBundle key() {
        return key;
    }

    public ChatEngine.Contact owner() {
        return owner;
    }

    @Override
    public final String toString() {
        UUID id = this.id;
        ChatEngine.Contact owner = this.owner;
        PublicBundle key = this.key;
        Object[] values = new Object[3];
        int i = 0;
        values[0] = id;
        values[1] = owner;
        values[2] = key;
        String[] names;
        if ("id;owner;key".length() == 0) {
            names = new String[0];
        } else {
            // Splitting on ";" gives the names id, owner and key, in the same order as the values
            // array filled above.
            names = "id;owner;key".split(";");
        }
        Class<Start> recordClass = Start.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        // The loop writes three name=value pairs with ", " between them. Each value is appended
        // through its own toString, so a null field prints as "null".
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }
}
}
