package app.jalrera.android;

import java.util.Objects;

import records.RecordBase;

/**
 * Wraps one requester contact. Equality and hash are exactly the requester's own, so approvals for
 * equal contacts are equal.
 */
final class RemotePhotoSession$Approval extends RecordBase {
    private final ChatEngine$Contact requester;

    public RemotePhotoSession$Approval(ChatEngine$Contact requester) {
        this.requester = requester;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$Approval) {
            RemotePhotoSession$Approval approval = (RemotePhotoSession$Approval) o;
            if (Objects.equals(requester, approval.requester)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Gives 0 for a null requester, which matches equals: a null requester equals only another
        // approval whose requester is null.
        return Objects.hashCode(requester);
    }

    public ChatEngine$Contact requester() {
        return requester;
    }

    @Override
    public final String toString() {
        ChatEngine$Contact requester = this.requester;
        Object[] values = new Object[1];
        int i = 0;
        values[0] = requester;
        String[] names;
        if ("requester".length() == 0) {
            names = new String[0];
        } else {
            names = "requester".split(";");
        }
        Class<RemotePhotoSession$Approval> recordClass = RemotePhotoSession$Approval.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        // There is only one name, so the ", " separator is never appended and the output ends
        // "requester=...]".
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
