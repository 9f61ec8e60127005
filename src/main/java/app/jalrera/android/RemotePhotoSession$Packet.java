package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Has the same id, expiresAt, type and ciphertext fields as Send, plus senderId and
 * senderDeviceId. Unlike Send, its toString prints every field.
 */
final class RemotePhotoSession$Packet extends RecordBase {
    private final UUID id;
    private final UUID senderId;
    private final UUID senderDeviceId;
    private final long expiresAt;
    private final int type;
    private final byte[] ciphertext;

    public RemotePhotoSession$Packet(UUID id, UUID senderId, UUID senderDeviceId, long expiresAt, int type,
            byte[] ciphertext) {
        this.id = id;
        this.senderId = senderId;
        this.senderDeviceId = senderDeviceId;
        this.expiresAt = expiresAt;
        this.type = type;
        // The ciphertext array is stored without copying, and ciphertext() hands back this same
        // instance.
        this.ciphertext = ciphertext;
    }

    public byte[] ciphertext() {
        return ciphertext;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$Packet) {
            RemotePhotoSession$Packet packet = (RemotePhotoSession$Packet) o;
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
        // Fields are folded in the order type, expiresAt, id, senderId, senderDeviceId, then
        // ciphertext, covering exactly the six fields equals compares. A null ciphertext adds 0.
        int hash = RecordBase.mixHash(senderDeviceId,
                RecordBase.mixHash(senderId, RecordBase.mixHash(id, kotlin.collections.c_2.a(type * 31, 31, expiresAt), 31), 31), 31);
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
        // Boxing lets the long and the int sit in the Object[] beside the references.
        // StringBuilder.append(Object) then prints them as decimal numbers.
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
        values[5] = ciphertext;
        String[] names;
        if ("id;senderId;senderDeviceId;expiresAt;type;ciphertext".length() == 0) {
            names = new String[0];
        } else {
            names = "id;senderId;senderDeviceId;expiresAt;type;ciphertext".split(";");
        }
        Class<RemotePhotoSession$Packet> recordClass = RemotePhotoSession$Packet.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        for (; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            // For ciphertext this appends the array's default toString, a type tag and identity
            // hash, never the bytes themselves.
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
