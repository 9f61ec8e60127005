package app.jalrera.android;

import support.TextBuilder;

/**
 * A control packet addressed to one recipient device. Every field takes part in equals and
 * hashCode. type is a plain int with no range check here.
 */
final class GroupChat$Control extends TextBuilder {
private final java.util.UUID id;
private final java.util.UUID groupId;
private final java.util.UUID senderId;
private final java.util.UUID senderDeviceId;
private final java.util.UUID recipientId;
private final java.util.UUID recipientDeviceId;
private final java.util.UUID epoch;
private final long revision;
private final long expiresAt;
private final int type;
/**
 * Kept by reference. ciphertext() returns this same array, so a caller writing into it changes
 * this packet.
 */
private final byte[] ciphertext;

public GroupChat$Control(java.util.UUID id, java.util.UUID groupId, java.util.UUID senderId, java.util.UUID senderDeviceId, java.util.UUID recipientId, java.util.UUID recipientDeviceId, java.util.UUID epoch, long revision, long expiresAt, int type, byte[] ciphertext) {
this.id = id;
this.groupId = groupId;
this.senderId = senderId;
this.senderDeviceId = senderDeviceId;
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
if (!(o instanceof GroupChat$Control)) {
return false;
}
GroupChat$Control _path = (GroupChat$Control) o;
// Objects.equals on byte arrays compares references, so two packets holding equal bytes in
// different arrays are not equal.
return java.util.Objects.equals(this.id, _path.id) && java.util.Objects.equals(this.groupId, _path.groupId) && java.util.Objects.equals(this.senderId, _path.senderId) && java.util.Objects.equals(this.senderDeviceId, _path.senderDeviceId) && java.util.Objects.equals(this.recipientId, _path.recipientId) && java.util.Objects.equals(this.recipientDeviceId, _path.recipientDeviceId) && java.util.Objects.equals(this.epoch, _path.epoch) && this.revision == _path.revision && this.expiresAt == _path.expiresAt && this.type == _path.type && java.util.Objects.equals(this.ciphertext, _path.ciphertext);
}

public long expiresAt() {
return this.expiresAt;
}

public java.util.UUID groupId() {
return this.groupId;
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
                        this.senderDeviceId,
                        TextBuilder.mixHash(
                              this.senderId,
                              TextBuilder.mixHash(
                                    this.groupId,
                                    TextBuilder.mixHash(
                                          this.id,
                                          kotlin.collections.c_2.a(kotlin.collections.c_2.a(this.type * 31, 31, this.revision), 31, this.expiresAt),
                                          31), 31), 31), 31), 31), 31), 31);
// Objects.hashCode on the array gives its identity hash, which matches the reference comparison in
// equals.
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

public java.util.UUID senderDeviceId() {
return this.senderDeviceId;
}

public java.util.UUID senderId() {
return this.senderId;
}

@Override
public final String toString() {
// An array value prints in the default type-and-hash form, so toString never shows the ciphertext
// bytes.
java.lang.Object[] values = {this.id, this.groupId, this.senderId, this.senderDeviceId, this.recipientId, this.recipientDeviceId, this.epoch, Long.valueOf(this.revision), Long.valueOf(this.expiresAt), Integer.valueOf(this.type), this.ciphertext};
String[] names;
if ("id;groupId;senderId;senderDeviceId;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".length() == 0) {
names = new String[0];
} else {
names = "id;groupId;senderId;senderDeviceId;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Control.class, builder, "[");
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
