package app.jalrera.android;

import java.util.Objects;
import java.util.UUID;

import records.RecordBase;

/**
 * Pairs an acknowledged id with a send. The send prints as fixed redacted text, so printing an
 * exchange never shows its ciphertext.
 */
final class RemotePhotoSession$Exchange extends RecordBase {
    private final UUID acknowledge;
    private final RemotePhotoSession$Send packet;

    public RemotePhotoSession$Exchange(UUID acknowledge, RemotePhotoSession$Send packet) {
        this.acknowledge = acknowledge;
        this.packet = packet;
    }

    public UUID acknowledge() {
        return acknowledge;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$Exchange) {
            RemotePhotoSession$Exchange exchange = (RemotePhotoSession$Exchange) o;
            if (Objects.equals(acknowledge, exchange.acknowledge) && Objects.equals(packet, exchange.packet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        UUID acknowledge = this.acknowledge;
        RemotePhotoSession$Send packet = this.packet;
        // Order matters here: acknowledge is weighted by 31 before the packet's hash is added.
        // Swapping the two fields changes the hash values.
        int hash = Objects.hashCode(acknowledge) * 31;
        return Objects.hashCode(packet) + hash;
    }

    public RemotePhotoSession$Send packet() {
        return packet;
    }

    @Override
    public final String toString() {
        UUID acknowledge = this.acknowledge;
        RemotePhotoSession$Send packet = this.packet;
        Object[] values = new Object[2];
        int i = 0;
        values[0] = acknowledge;
        values[1] = packet;
        String[] names;
        if ("acknowledge;packet".length() == 0) {
            names = new String[0];
        } else {
            names = "acknowledge;packet".split(";");
        }
        Class<RemotePhotoSession$Exchange> recordClass = RemotePhotoSession$Exchange.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        // Writes "acknowledge=<uuid>, packet=PhotoSend[redacted]", with the second value coming
        // from the send's constant toString.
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
