package app.jalrera.android;

import java.util.List;
import java.util.Objects;

final class AccountBackup$Snapshot extends a0.a_2 {
    private final List<AccountBackup$Contact> contacts;
    private final long createdAt;
    private final int version;

    /**
     * The contacts list is stored without a copy, so later changes by the caller show through
     * contacts(), equals and hashCode.
     */
    public AccountBackup$Snapshot(final int version, final long createdAt, final List<AccountBackup$Contact> contacts) {
        this.version = version;
        this.createdAt = createdAt;
        this.contacts = contacts;
    }

    public List<AccountBackup$Contact> contacts() {
        return this.contacts;
    }

    public long createdAt() {
        return this.createdAt;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof AccountBackup$Snapshot) {
            final AccountBackup$Snapshot snapshot = (AccountBackup$Snapshot) o;
            // List equality is element by element and order-sensitive, using each contact's
            // equals.
            if (this.version == snapshot.version && this.createdAt == snapshot.createdAt && Objects.equals(this.contacts, snapshot.contacts)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(this.contacts) + kotlin.collections.c_2.a(this.version * 31, 31, this.createdAt);
    }

    @Override
    public String toString() {
        // Redacted because the contacts carry identity keys and names.
        return "Snapshot[redacted]";
    }

    public int version() {
        return this.version;
    }
}
