package app.jalrera.android;

final class AccountBackup$Status extends a0.a_2 {
    private final boolean exists;
    private final long expiresAt;
    private final long size;
    private final long updatedAt;

    /**
     * Arguments follow the field order used by toString: exists, size, updatedAt, expiresAt.
     */
    public AccountBackup$Status(final boolean exists, final long size, final long updatedAt, final long expiresAt) {
        this.exists = exists;
        this.size = size;
        this.updatedAt = updatedAt;
        this.expiresAt = expiresAt;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof AccountBackup$Status) {
            final AccountBackup$Status status = (AccountBackup$Status) o;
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
        // Covers the same four fields that equals compares, so equal statuses hash equal.
        return Long.hashCode(this.expiresAt) + kotlin.collections.c_2.a(kotlin.collections.c_2.a(Boolean.hashCode(this.exists) * 31, 31, this.size), 31, this.updatedAt);
    }

    public long size() {
        return this.size;
    }

    @Override
    public final String toString() {
        // values must stay in the same order as the names string, or each value prints under the
        // wrong label.
        final Object[] values = new Object[] { this.exists, this.size, this.updatedAt, this.expiresAt };
        final String[] names = "exists;size;updatedAt;expiresAt".length() == 0 ? new String[0] : "exists;size;updatedAt;expiresAt".split(";");
        final StringBuilder builder = new StringBuilder();
        w(AccountBackup$Status.class, builder, "[");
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
