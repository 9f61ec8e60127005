/*
 * Four immutable value classes for contact backups: Status with four scalar fields, Snapshot
 * holding a version, a creation time and a list of Contact, and Result with three restore counts.
 * None of them shares state or does any input or output. Each class defines equals and hashCode
 * over every one of its fields, so they agree with each other. Contact and Snapshot print a fixed
 * redacted string, while Status and Result print each field name with its value.
 */
package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;
import java.util.List;

/** Records of the encrypted contact backup: status, snapshot, contacts and restore result. */
final class AccountBackup {
/**
 * Equality covers all six fields, nickname included, so two contacts that differ only in nickname
 * are unequal; any field may be null because the comparisons go through Objects.
 */
static final class Contact extends a0.a_2 {
    private final UUID deviceId;
    private final String handle;
    private final String identityKey;
    private final String nickname;
    private final String profileName;
    private final UUID userId;

    public Contact(final UUID userId, final UUID deviceId, final String identityKey, final String handle, final String profileName, final String nickname) {
        this.userId = userId;
        this.deviceId = deviceId;
        this.identityKey = identityKey;
        this.handle = handle;
        this.profileName = profileName;
        this.nickname = nickname;
    }

    public UUID deviceId() {
        return this.deviceId;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Contact) {
            final Contact contact = (Contact) o;
            if (Objects.equals(this.userId, contact.userId) && Objects.equals(this.deviceId, contact.deviceId) && Objects.equals(this.identityKey, contact.identityKey) && Objects.equals(this.handle, contact.handle) && Objects.equals(this.profileName, contact.profileName) && Objects.equals(this.nickname, contact.nickname)) {
                return true;
            }
        }
        return false;
    }

    public String handle() {
        return this.handle;
    }

    @Override
    public final int hashCode() {
        // Every field used by equals feeds the hash here, so equal contacts hash alike; a null
        // field adds 0 through Objects.hashCode.
        return Objects.hashCode(this.nickname) + mixHashLast(mixHashLast(mixHashLast(mixHash(this.deviceId, Objects.hashCode(this.userId) * 31, 31), 31, this.identityKey), 31, this.handle), 31, this.profileName);
    }

    @Override
    public String toString() {
        // A constant string, so a logged Contact never shows its handle, names or identity key.
        return "Contact[redacted]";
    }

    public UUID userId() {
        return this.userId;
    }

    public String identityKey() {
        return this.identityKey;
    }

    public String nickname() {
        return this.nickname;
    }

    public String profileName() {
        return this.profileName;
    }
}

static final class Result extends a0.a_2 {
    private final int present;
    private final int restored;
    private final int unrestored;

    /**
     * The arguments come in the order restored, present, unrestored; equals, hashCode and toString
     * all use that same order.
     */
    public Result(final int restored, final int present, final int unrestored) {
        this.restored = restored;
        this.present = present;
        this.unrestored = unrestored;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Result) {
            final Result result = (Result) o;
            if (this.restored == result.restored && this.present == result.present && this.unrestored == result.unrestored) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: Result(2, 1, 0) gives (2 * 31 + 1) * 31 + 0 = 1953; large counts overflow and
        // wrap, which only changes the hash.
        return (this.restored * 31 + this.present) * 31 + this.unrestored;
    }

    public int present() {
        return this.present;
    }

    public int restored() {
        return this.restored;
    }

    @Override
    public final String toString() {
        // The values here must stay in the same order as the names split on the next line, because
        // the loop pairs them by index.
        final Object[] values = new Object[] { this.restored, this.present, this.unrestored };
        // The literal is never empty, so this always splits it into three names.
        final String[] names = "restored;present;unrestored".length() == 0 ? new String[0] : "restored;present;unrestored".split(";");
        final StringBuilder builder = new StringBuilder();
        appendClassName(Result.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            // The separator goes only between pairs. For Result(2, 1, 0) the text after the class
            // name is "restored=2, present=1, unrestored=0]".
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public int unrestored() {
        return this.unrestored;
    }
}

static final class Snapshot extends a0.a_2 {
    private final List<Contact> contacts;
    private final long createdAt;
    private final int version;

    /**
     * The list is kept as passed, without a copy, so later changes to it show through contacts()
     * and change equals and hashCode.
     */
    public Snapshot(final int version, final long createdAt, final List<Contact> contacts) {
        this.version = version;
        this.createdAt = createdAt;
        this.contacts = contacts;
    }

    public List<Contact> contacts() {
        return this.contacts;
    }

    public long createdAt() {
        return this.createdAt;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Snapshot) {
            final Snapshot snapshot = (Snapshot) o;
            // The lists are compared with List.equals, so the same contacts in a different order
            // make the snapshots unequal.
            if (this.version == snapshot.version && this.createdAt == snapshot.createdAt && Objects.equals(this.contacts, snapshot.contacts)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.contacts) + kotlin.collections.RecordHashSteps.mixLongHash(this.version * 31, 31, this.createdAt);
    }

    @Override
    public String toString() {
        // A constant string, so printing a snapshot never lists the contacts it holds.
        return "Snapshot[redacted]";
    }

    public int version() {
        return this.version;
    }
}

static final class Status extends a0.a_2 {
    private final boolean exists;
    private final long expiresAt;
    private final long size;
    private final long updatedAt;

    /**
     * The constructor order is exists, size, updatedAt, expiresAt, which differs from the order
     * the fields are declared in.
     */
    public Status(final boolean exists, final long size, final long updatedAt, final long expiresAt) {
        this.exists = exists;
        this.size = size;
        this.updatedAt = updatedAt;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Status) {
            final Status status = (Status) o;
            if (this.exists == status.exists && this.size == status.size && this.updatedAt == status.updatedAt && this.expiresAt == status.expiresAt) {
                return true;
            }
        }
        return false;
    }

    public boolean exists() {
        return this.exists;
    }

    public long expiresAt() {
        return this.expiresAt;
    }

    @Override
    public final int hashCode() {
        // The hash takes all four fields that equals compares, so equal statuses hash alike.
        return Long.hashCode(this.expiresAt) + kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(Boolean.hashCode(this.exists) * 31, 31, this.size), 31, this.updatedAt);
    }

    public long size() {
        return this.size;
    }

    @Override
    public final String toString() {
        // The order of these values must match the name list below; this prints, for example,
        // "exists=true, size=10, updatedAt=5, expiresAt=9]" after the class name.
        final Object[] values = new Object[] { this.exists, this.size, this.updatedAt, this.expiresAt };
        final String[] names = "exists;size;updatedAt;expiresAt".length() == 0 ? new String[0] : "exists;size;updatedAt;expiresAt".split(";");
        final StringBuilder builder = new StringBuilder();
        appendClassName(Status.class, builder, "[");
        for (int i = 0; i < names.length; i++) {
            builder.append(names[i]);
            builder.append("=");
            builder.append(values[i]);
            if (i != names.length - 1) {
                builder.append(", ");
            }
        }
        return builder.append("]").toString();
    }

    public long updatedAt() {
        return this.updatedAt;
    }
}
}
