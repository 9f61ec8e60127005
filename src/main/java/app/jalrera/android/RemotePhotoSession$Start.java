package app.jalrera.android;

import app.jalrera.crypto.PublicBundle;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Three-field value of an id, an owner contact and a public bundle. Equality needs all three to
 * match, including when they are null.
 */
final class RemotePhotoSession$Start extends RecordBase {
    private final UUID id;
    private final ChatEngine$Contact owner;
    private final PublicBundle key;

    public RemotePhotoSession$Start(UUID id, ChatEngine$Contact owner, PublicBundle key) {
        this.id = id;
        this.owner = owner;
        this.key = key;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$Start) {
            RemotePhotoSession$Start start = (RemotePhotoSession$Start) o;
            if (Objects.equals(id, start.id) && Objects.equals(owner, start.owner) && Objects.equals(key, start.key)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        UUID id = this.id;
        ChatEngine$Contact owner = this.owner;
        PublicBundle key = this.key;
        // Example of the 31 scheme: with id hash a, owner hash b and key hash c, the result is
        // 961a + 31b + c. It is computed in int, so it may wrap.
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

    public ChatEngine$Contact owner() {
        return owner;
    }

    @Override
    public final String toString() {
        UUID id = this.id;
        ChatEngine$Contact owner = this.owner;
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
            // Splitting "id;owner;key" yields three names matching values[0..2]. Adding a field
            // means updating both the string and the array.
            names = "id;owner;key".split(";");
        }
        Class<RemotePhotoSession$Start> recordClass = RemotePhotoSession$Start.class;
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
