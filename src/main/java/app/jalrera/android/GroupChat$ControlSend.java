package app.jalrera.android;

import support.TextBuilder;

/**
 * One outgoing control packet for a single recipient device. It has the per-recipient fields of
 * Control but no groupId and no sender fields.
 */
final class GroupChat$ControlSend extends TextBuilder {
private final java.util.UUID id;
private final java.util.UUID recipientId;
private final java.util.UUID recipientDeviceId;
private final java.util.UUID epoch;
private final long revision;
private final long expiresAt;
private final int type;
/**
 * Held by reference. ciphertext() returns this same array.
 */
private final byte[] ciphertext;

public GroupChat$ControlSend(java.util.UUID id, java.util.UUID recipientId, java.util.UUID recipientDeviceId, java.util.UUID epoch, long revision, long expiresAt, int type, byte[] ciphertext) {
this.id = id;
this.recipientId = recipientId;
this.recipientDeviceId = recipientDeviceId;
this.epoch = epoch;
this.revision = revision;
this.expiresAt = expiresAt;
this.type = type;
this.ciphertext = ciphertext;
}

public byte[] ciphertext() {
return this.ciphertext;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$ControlSend)) {
return false;
}
GroupChat$ControlSend _path = (GroupChat$ControlSend) o;
// ciphertext is compared by reference, so a rebuilt packet with the same bytes in a new array is
// not equal to this one.
return java.util.Objects.equals(this.id, _path.id) && java.util.Objects.equals(this.recipientId, _path.recipientId) && java.util.Objects.equals(this.recipientDeviceId, _path.recipientDeviceId) && java.util.Objects.equals(this.epoch, _path.epoch) && this.revision == _path.revision && this.expiresAt == _path.expiresAt && this.type == _path.type && java.util.Objects.equals(this.ciphertext, _path.ciphertext);
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
int hash = TextBuilder.mixHash(
      this.epoch,
      TextBuilder.mixHash(
            this.recipientDeviceId,
            TextBuilder.mixHash(
                  this.recipientId,
                  TextBuilder.mixHash(
                        this.id,
                        kotlin.collections.c_2.a(kotlin.collections.c_2.a(this.type * 31, 31, this.revision), 31, this.expiresAt),
                        31), 31), 31), 31);
// Identity hash of the array, consistent with equals.
return java.util.Objects.hashCode(this.ciphertext) + hash;
}

public java.util.UUID id() {
return this.id;
}

public java.util.UUID recipientDeviceId() {
return this.recipientDeviceId;
}

public java.util.UUID recipientId() {
return this.recipientId;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.id, this.recipientId, this.recipientDeviceId, this.epoch, Long.valueOf(this.revision), Long.valueOf(this.expiresAt), Integer.valueOf(this.type), this.ciphertext};
String[] names;
if ("id;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".length() == 0) {
names = new String[0];
} else {
names = "id;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$ControlSend.class, builder, "[");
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

public int type() {
return this.type;
}
}
