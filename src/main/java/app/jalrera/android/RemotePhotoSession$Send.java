package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Holds an id, an expiry, a numeric type and a ciphertext. Its string form is constant, so neither
 * the id nor the ciphertext appears through toString.
 */
final class RemotePhotoSession$Send extends RecordBase {
    private final UUID id;
    private final long expiresAt;
    private final int type;
    private final byte[] ciphertext;

    public RemotePhotoSession$Send(UUID id, long expiresAt, int type, byte[] ciphertext) {
        this.id = id;
        this.expiresAt = expiresAt;
        this.type = type;
        // Stored without copying; ciphertext() returns this same array.
        this.ciphertext = ciphertext;
    }

    public byte[] ciphertext() {
        return ciphertext;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$Send) {
            RemotePhotoSession$Send send = (RemotePhotoSession$Send) o;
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
        // Uses type, expiresAt, id and ciphertext, the same four fields that equals compares.
        int hash = RecordBase.mixHash(id, kotlin.collections.c_2.a(type * 31, 31, expiresAt), 31);
        return Objects.hashCode(ciphertext) + hash;
    }

    public UUID id() {
        return id;
    }

    @Override
    public String toString() {
        return "PhotoSend[redacted]";
    }

    public int type() {
        return type;
    }
}
