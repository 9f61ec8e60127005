package app.jalrera.android;

import support.TextBuilder;

/**
 * A group at one revision and epoch with its full member list, including members that are not
 * active.
 */
final class GroupChat$Snapshot extends TextBuilder {
private final java.util.UUID id;
private final java.util.UUID ownerId;
private final long revision;
private final java.util.UUID epoch;
private final boolean closed;
private final java.util.List<GroupChat$Member> members;

public GroupChat$Snapshot(java.util.UUID id, java.util.UUID ownerId, long revision, java.util.UUID epoch, boolean closed, java.util.List<GroupChat$Member> members) {
this.id = id;
this.ownerId = ownerId;
this.revision = revision;
this.epoch = epoch;
this.closed = closed;
this.members = members;
}

/**
 * Case-sensitive match on "ACTIVE". A member with a null state throws NullPointerException. The
 * result keeps list order and cannot be modified.
 */
public java.util.List<GroupChat$Member> active() {
return this.members.stream().filter(member -> member.state().equals("ACTIVE")).toList();
}

public boolean closed() {
return this.closed;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Snapshot)) {
return false;
}
GroupChat$Snapshot _path = (GroupChat$Snapshot) o;
return java.util.Objects.equals(this.id, _path.id) && java.util.Objects.equals(this.ownerId, _path.ownerId) && this.revision == _path.revision && java.util.Objects.equals(this.epoch, _path.epoch) && this.closed == _path.closed && java.util.Objects.equals(this.members, _path.members);
}

@Override
public final int hashCode() {
// closed contributes Boolean.hashCode: 1231 for true and 1237 for false. With closed true the
// starting value is 1231 * 31 = 38161.
int hash = TextBuilder.mixHash(
      this.epoch,
      TextBuilder.mixHash(
            this.ownerId,
            TextBuilder.mixHash(
                  this.id,
                  kotlin.collections.c_2.a(Boolean.hashCode(this.closed) * 31, 31, this.revision),
                  31), 31), 31);
return java.util.Objects.hashCode(this.members) + hash;
}

public java.util.UUID id() {
return this.id;
}

public GroupChat$Member member(java.util.UUID userId) {
// If a userId repeats, the first member in list order wins. No match throws SecurityException
// rather than returning null.
return this.members.stream().filter(member -> member.userId().equals(userId)).findFirst().orElseThrow(() -> new SecurityException("Group member is missing"));
}

public java.util.List<GroupChat$Member> members() {
return this.members;
}

public java.util.UUID ownerId() {
return this.ownerId;
}

public long revision() {
return this.revision;
}

public app.jalrera.crypto.GroupRoster roster() {
// Uses the same ACTIVE filter as active(), so the roster and active() hold the same members in the
// same order. A new roster is built on each call.
return new app.jalrera.crypto.GroupRoster(this.id, this.ownerId, this.epoch, this.revision, this.members.stream().filter(member -> member.state().equals("ACTIVE")).map(GroupChat$Member::identity).toList());
}

@Override
public final String toString() {
java.lang.Object[] values = {this.id, this.ownerId, Long.valueOf(this.revision), this.epoch, Boolean.valueOf(this.closed), this.members};
String[] names;
if ("id;ownerId;revision;epoch;closed;members".length() == 0) {
names = new String[0];
} else {
names = "id;ownerId;revision;epoch;closed;members".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Snapshot.class, builder, "[");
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
