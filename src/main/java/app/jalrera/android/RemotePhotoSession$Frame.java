package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Ten-field value whose string form is a constant, so printing or logging a frame reveals none of
 * its ids, bytes or message.
 */
final class RemotePhotoSession$Frame extends RecordBase {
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

    public RemotePhotoSession$Frame(UUID sessionId, UUID requestId, String action, long photoId, long cursor,
            long offset, long total, boolean more, byte[] data, ChatEnvelope message) {
        this.sessionId = sessionId;
        this.requestId = requestId;
        this.action = action;
        this.photoId = photoId;
        this.cursor = cursor;
        this.offset = offset;
        this.total = total;
        this.more = more;
        // The array is kept as passed and data() returns that same instance, so later writes to it
        // by the caller or a reader change this frame's contents.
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
        if (o instanceof RemotePhotoSession$Frame) {
            RemotePhotoSession$Frame frame = (RemotePhotoSession$Frame) o;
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
        // Every field that equals compares feeds this hash, in the order more, photoId, cursor,
        // offset, total, sessionId, requestId, action, data, message. When a field is added, keep
        // equals and hashCode in step.
        int hash = RecordBase.mixStringHash(RecordBase.mixHash(requestId,
                RecordBase.mixHash(sessionId,
                kotlin.collections.c_2.a(kotlin.collections.c_2.a(kotlin.collections.c_2.a(kotlin.collections.c_2.a(Boolean.hashCode(more)
                * 31, 31, photoId), 31, cursor), 31, offset), 31, total), 31), 31), 31, action);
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

    @Override
    public String toString() {
        // Constant text: no field value is printed, whatever the frame holds.
        return "PhotoFrame[redacted]";
    }

    public long total() {
        return total;
    }
}
