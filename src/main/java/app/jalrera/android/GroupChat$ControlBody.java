package app.jalrera.android;

import support.TextBuilder;

/**
 * The fields of a control message body. The constructor stores whatever it gets. Nothing here
 * checks version or kind, or that recipientId matches the addressee.
 */
final class GroupChat$ControlBody extends TextBuilder {
private final int version;
private final java.lang.String kind;
private final java.util.UUID groupId;
private final java.util.UUID epoch;
private final long revision;
private final java.util.UUID senderId;
private final java.util.UUID recipientId;
private final java.lang.String name;
private final java.lang.String rosterDigest;
/**
 * Stored and returned by reference, not copied.
 */
private final byte[] distribution;
private final long expiresAt;

public GroupChat$ControlBody(int version, java.lang.String kind, java.util.UUID groupId, java.util.UUID epoch, long revision, java.util.UUID senderId, java.util.UUID recipientId, java.lang.String name, java.lang.String rosterDigest, byte[] distribution, long expiresAt) {
this.version = version;
this.kind = kind;
this.groupId = groupId;
this.epoch = epoch;
this.revision = revision;
this.senderId = senderId;
this.recipientId = recipientId;
this.name = name;
this.rosterDigest = rosterDigest;
this.distribution = distribution;
this.expiresAt = expiresAt;
}

public byte[] distribution() {
return this.distribution;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$ControlBody)) {
return false;
}
GroupChat$ControlBody _path = (GroupChat$ControlBody) o;
// distribution is compared by reference, so bodies carrying equal bytes in separate arrays are not
// equal. Use Arrays.equals on distribution() when the contents matter.
return this.version == _path.version && java.util.Objects.equals(this.kind, _path.kind) && java.util.Objects.equals(this.groupId, _path.groupId) && java.util.Objects.equals(this.epoch, _path.epoch) && this.revision == _path.revision && java.util.Objects.equals(this.senderId, _path.senderId) && java.util.Objects.equals(this.recipientId, _path.recipientId) && java.util.Objects.equals(this.name, _path.name) && java.util.Objects.equals(this.rosterDigest, _path.rosterDigest) && java.util.Objects.equals(this.distribution, _path.distribution) && this.expiresAt == _path.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
int hash = TextBuilder.mixHashLast(
      TextBuilder.mixHashLast(
            TextBuilder.mixHash(
                  this.recipientId,
                  TextBuilder.mixHash(
                        this.senderId,
                        TextBuilder.mixHash(
                              this.epoch,
                              TextBuilder.mixHash(
                                    this.groupId,
                                    TextBuilder.mixHashLast(
                                          kotlin.collections.c_2.a(kotlin.collections.c_2.a(this.version * 31, 31, this.revision), 31, this.expiresAt),
                                          31, this.kind), 31), 31), 31), 31),
            31, this.name),
      31, this.rosterDigest);
// This is the identity hash of distribution, in step with the reference comparison in equals.
return java.util.Objects.hashCode(this.distribution) + hash;
}

public java.lang.String kind() {
return this.kind;
}

public java.lang.String name() {
return this.name;
}

public java.util.UUID recipientId() {
return this.recipientId;
}

public long revision() {
return this.revision;
}

public java.lang.String rosterDigest() {
return this.rosterDigest;
}

public java.util.UUID senderId() {
return this.senderId;
}

@Override
public final String toString() {
// distribution prints as the array's type and identity hash, not its bytes. Strings such as name
// and rosterDigest print as they are.
java.lang.Object[] values = {Integer.valueOf(this.version), this.kind, this.groupId, this.epoch, Long.valueOf(this.revision), this.senderId, this.recipientId, this.name, this.rosterDigest, this.distribution, Long.valueOf(this.expiresAt)};
String[] names;
if ("version;kind;groupId;epoch;revision;senderId;recipientId;name;rosterDigest;distribution;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "version;kind;groupId;epoch;revision;senderId;recipientId;name;rosterDigest;distribution;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$ControlBody.class, builder, "[");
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

public int version() {
return this.version;
}
}
