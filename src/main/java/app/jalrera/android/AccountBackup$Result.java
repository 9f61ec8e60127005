package app.jalrera.android;

final class AccountBackup$Result extends a0.a_2 {
    private final int present;
    private final int restored;
    private final int unrestored;

    public AccountBackup$Result(final int restored, final int present, final int unrestored) {
        this.restored = restored;
        this.present = present;
        this.unrestored = unrestored;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof AccountBackup$Result) {
            final AccountBackup$Result result = (AccountBackup$Result) o;
            if (this.restored == result.restored && this.present == result.present && this.unrestored == result.unrestored) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Example: restored=2, present=3, unrestored=1 gives (2*31+3)*31+1 = 2016.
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
        // values and names are matched by index, so both must keep the same order and length or
        // the labels shift.
        final Object[] values = new Object[] { this.restored, this.present, this.unrestored };
        // The split yields the three names in field order; a renamed field must be renamed in this
        // string too.
        final String[] names = "restored;present;unrestored".length() == 0 ? new String[0] : "restored;present;unrestored".split(";");
        final StringBuilder builder = new StringBuilder();
        w(AccountBackup$Result.class, builder, "[");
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

    public int unrestored() {
        return this.unrestored;
    }
}
