package app.jalrera.android;

import app.jalrera.crypto.PublicBundle;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Snapshot of a session between a requester and an owner. All fields are final, so a change such
 * as acceptance means building a new instance. Old and new copies then compare unequal, since
 * accepted and expiresAt are part of equals.
 */
final class RemotePhotoSession$Session extends RecordBase {
    private final UUID id;
    private final ChatEngine$Contact requester;
    private final ChatEngine$Contact owner;
    private final boolean accepted;
    private final long expiresAt;
    private final PublicBundle key;

    public RemotePhotoSession$Session(UUID id, ChatEngine$Contact requester, ChatEngine$Contact owner, boolean accepted,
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
        if (o instanceof RemotePhotoSession$Session) {
            RemotePhotoSession$Session session = (RemotePhotoSession$Session) o;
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
        ChatEngine$Contact requester = this.requester;
        ChatEngine$Contact owner = this.owner;
        PublicBundle key = this.key;
        // Folds accepted, expiresAt and id first. Requester, owner and key are then each added
        // after a multiply by 31, so all six fields of equals take part.
        int hash = RecordBase.mixHash(id, kotlin.collections.c_2.a(Boolean.hashCode(accepted) * 31, 31, expiresAt), 31);
        // Objects.hashCode gives 0 for a null contact or key, so these fields may be null without
        // hashCode throwing.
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

    public ChatEngine$Contact owner() {
        return owner;
    }

    public ChatEngine$Contact requester() {
        return requester;
    }

    @Override
    public final String toString() {
        UUID id = this.id;
        ChatEngine$Contact requester = this.requester;
        ChatEngine$Contact owner = this.owner;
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
            // Six names for six values. The key and both contacts print through their own
            // toString, unlike Frame and Send, which print no fields.
            names = "id;requester;owner;accepted;expiresAt;key".split(";");
        }
        Class<RemotePhotoSession$Session> recordClass = RemotePhotoSession$Session.class;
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
