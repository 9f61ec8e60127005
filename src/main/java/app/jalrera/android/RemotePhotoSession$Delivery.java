package app.jalrera.android;

import java.util.Objects;

import records.RecordBase;

/**
 * Holds one packet, and equality and hash delegate entirely to it. Two deliveries are equal
 * exactly when their packets are.
 */
final class RemotePhotoSession$Delivery extends RecordBase {
    private final RemotePhotoSession$Packet packet;

    public RemotePhotoSession$Delivery(RemotePhotoSession$Packet packet) {
        this.packet = packet;
    }

    @Override
    public final boolean equals(Object o) {
        if (o instanceof RemotePhotoSession$Delivery) {
            RemotePhotoSession$Delivery delivery = (RemotePhotoSession$Delivery) o;
            if (Objects.equals(packet, delivery.packet)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final int hashCode() {
        return Objects.hashCode(packet);
    }

    public RemotePhotoSession$Packet packet() {
        return packet;
    }

    @Override
    public final String toString() {
        RemotePhotoSession$Packet packet = this.packet;
        Object[] values = new Object[1];
        int i = 0;
        values[0] = packet;
        String[] names;
        if ("packet".length() == 0) {
            names = new String[0];
        } else {
            names = "packet".split(";");
        }
        Class<RemotePhotoSession$Delivery> recordClass = RemotePhotoSession$Delivery.class;
        // Builds "Name[field=value, ...]" in the form of a record's toString.
        StringBuilder builder = new StringBuilder();
        RecordBase.appendClassName(recordClass, builder, "[");
        // Appending the packet calls its toString, which lists every packet field. The ciphertext
        // shows there as an array type and identity hash, never its bytes.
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
