package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Immutable pair of a user id and a user type with value equality. Either field may be null,
 * because equals and hashCode read both through Objects.
 */
final class RemotePhotoSession$AccountType extends RecordBase {
    private final UUID userId;
    private final String userType;

    public RemotePhotoSession$AccountType(UUID userId, String userType) {
        this.userId = userId;
        this.userType = userType;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$AccountType) {
            RemotePhotoSession$AccountType type = (RemotePhotoSession$AccountType) o;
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
        // This is the usual 31-based combination. With both fields null the result is 0, and with
        // only userType null it is 31 * userId.hashCode().
        int hash = Objects.hashCode(userId) * 31;
        return Objects.hashCode(userType) + hash;
    }

    @Override
    public final String toString() {
        UUID userId = this.userId;
        String userType = this.userType;
        Object[] values = new Object[2];
        int i = 0;
        values[0] = userId;
        values[1] = userType;
        String[] names;
        if ("userId;userType".length() == 0) {
            names = new String[0];
        } else {
            names = "userId;userType".split(";");
        }
        Class<RemotePhotoSession$AccountType> recordClass = RemotePhotoSession$AccountType.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        // Names come from the split string and values from the array at the same index, so both
        // must keep the same order and length.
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
