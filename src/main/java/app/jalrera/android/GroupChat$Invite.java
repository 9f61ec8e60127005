package app.jalrera.android;

import support.TextBuilder;

/**
 * A revision and the contacts to invite. members is stored as passed, not copied, and its contents
 * drive hashCode. Mutating it while the invite is a map key or set element strands the entry.
 */
final class GroupChat$Invite extends TextBuilder {
private final long revision;
private final java.util.List<ChatEngine$Contact> members;

public GroupChat$Invite(long revision, java.util.List<ChatEngine$Contact> members) {
this.revision = revision;
this.members = members;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Invite)) {
return false;
}
GroupChat$Invite _path = (GroupChat$Invite) o;
return this.revision == _path.revision && java.util.Objects.equals(this.members, _path.members);
}

@Override
public final int hashCode() {
return java.util.Objects.hashCode(this.members)
      + Long.hashCode(this.revision) * 31;
}

public java.util.List<ChatEngine$Contact> members() {
return this.members;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {Long.valueOf(this.revision), this.members};
String[] names;
if ("revision;members".length() == 0) {
names = new String[0];
} else {
names = "revision;members".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Invite.class, builder, "[");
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
