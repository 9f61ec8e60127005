package app.jalrera.android;

import support.TextBuilder;

/**
 * A received group message. Every field, including expiry and mediaId, takes part in equals and
 * hashCode. ciphertext is held and returned by reference.
 */
final class GroupChat$Message extends TextBuilder {
private final java.util.UUID id;
private final java.util.UUID groupId;
private final java.util.UUID epoch;
private final long revision;
private final java.util.UUID senderId;
private final java.util.UUID senderDeviceId;
private final app.jalrera.crypto.ChatEnvelope.Expiry expiry;
private final long expiresAt;
private final byte[] ciphertext;
private final java.util.UUID mediaId;

public GroupChat$Message(java.util.UUID id, java.util.UUID groupId, java.util.UUID epoch, long revision, java.util.UUID senderId, java.util.UUID senderDeviceId, app.jalrera.crypto.ChatEnvelope.Expiry expiry, long expiresAt, byte[] ciphertext, java.util.UUID mediaId) {
this.id = id;
this.groupId = groupId;
this.epoch = epoch;
this.revision = revision;
this.senderId = senderId;
this.senderDeviceId = senderDeviceId;
this.expiry = expiry;
this.expiresAt = expiresAt;
this.ciphertext = ciphertext;
this.mediaId = mediaId;
}

public byte[] ciphertext() {
return this.ciphertext;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Message)) {
return false;
}
GroupChat$Message _path = (GroupChat$Message) o;
// ciphertext is compared by reference, so two messages with the same bytes in different arrays are
// not equal. Every other field compares by value.
return java.util.Objects.equals(this.id, _path.id) && java.util.Objects.equals(this.groupId, _path.groupId) && java.util.Objects.equals(this.epoch, _path.epoch) && this.revision == _path.revision && java.util.Objects.equals(this.senderId, _path.senderId) && java.util.Objects.equals(this.senderDeviceId, _path.senderDeviceId) && java.util.Objects.equals(this.expiry, _path.expiry) && this.expiresAt == _path.expiresAt && java.util.Objects.equals(this.ciphertext, _path.ciphertext) && java.util.Objects.equals(this.mediaId, _path.mediaId);
}

public long expiresAt() {
return this.expiresAt;
}

public app.jalrera.crypto.ChatEnvelope.Expiry expiry() {
return this.expiry;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
int hash = TextBuilder.mixHash(
      this.senderDeviceId,
      TextBuilder.mixHash(
            this.senderId,
            TextBuilder.mixHash(
                  this.epoch,
                  TextBuilder.mixHash(
                        this.groupId,
                        TextBuilder.mixHash(
                              this.id,
                              kotlin.collections.c_2.a(Long.hashCode(this.revision) * 31, 31, this.expiresAt),
                              31), 31), 31), 31), 31);
// expiry, ciphertext and mediaId are folded in after the id chain, each step multiplied by 31 with
// int overflow wrapping. ciphertext adds its identity hash, in step with equals.
int withExpiry = (java.util.Objects.hashCode(this.expiry) + hash) * 31;
int withCiphertext = (java.util.Objects.hashCode(this.ciphertext) + withExpiry) * 31;
return java.util.Objects.hashCode(this.mediaId) + withCiphertext;
}

public java.util.UUID id() {
return this.id;
}

public java.util.UUID mediaId() {
return this.mediaId;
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
// ciphertext prints as the array's type and identity hash, not its bytes.
java.lang.Object[] values = {this.id, this.groupId, this.epoch, Long.valueOf(this.revision), this.senderId, this.senderDeviceId, this.expiry, Long.valueOf(this.expiresAt), this.ciphertext, this.mediaId};
String[] names;
if ("id;groupId;epoch;revision;senderId;senderDeviceId;expiry;expiresAt;ciphertext;mediaId".length() == 0) {
names = new String[0];
} else {
names = "id;groupId;epoch;revision;senderId;senderDeviceId;expiry;expiresAt;ciphertext;mediaId".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Message.class, builder, "[");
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
}
