package app.jalrera.android;

import support.TextBuilder;

/**
 * A group name and an expiry for an invitation. Both must match for two invitations to be equal.
 */
final class GroupChat$Invitation extends TextBuilder {
private final java.lang.String name;
private final long expiresAt;

public GroupChat$Invitation(java.lang.String name, long expiresAt) {
this.name = name;
this.expiresAt = expiresAt;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Invitation)) {
return false;
}
GroupChat$Invitation _path = (GroupChat$Invitation) o;
return java.util.Objects.equals(this.name, _path.name) && this.expiresAt == _path.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// An expiresAt of -1 hashes to 0 under Long.hashCode, because the high and low 32-bit halves
// cancel. Only name then counts.
return Long.hashCode(this.expiresAt) * 31
      + java.util.Objects.hashCode(this.name);
}

public java.lang.String name() {
return this.name;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.name, Long.valueOf(this.expiresAt)};
String[] names;
if ("name;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "name;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Invitation.class, builder, "[");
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
