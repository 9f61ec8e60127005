package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;

final class AccountBackup$Contact extends a0.a_2 {
    private final UUID deviceId;
    private final String handle;
    private final String identityKey;
    private final String nickname;
    private final String profileName;
    private final UUID userId;

    /**
     * The values are stored as given with no null checks, and equals tolerates null in every
     * field.
     */
    public AccountBackup$Contact(final UUID userId, final UUID deviceId, final String identityKey, final String handle, final String profileName, final String nickname) {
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
        if (o instanceof AccountBackup$Contact) {
            final AccountBackup$Contact contact = (AccountBackup$Contact) o;
            // All six fields take part, and a null equals only a null.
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
        // Folds in the same six fields that equals compares, so equal contacts hash equal; a field
        // added to one must be added to the other.
        return Objects.hashCode(this.nickname) + f(f(f(g(this.deviceId, Objects.hashCode(this.userId) * 31, 31), 31, this.identityKey), 31, this.handle), 31, this.profileName);
    }

    @Override
    public String toString() {
        // Redacted so identity keys and names never reach logs or crash reports.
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
