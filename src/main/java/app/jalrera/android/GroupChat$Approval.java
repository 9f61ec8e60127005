package app.jalrera.android;

import support.TextBuilder;

/**
 * A roster, a name and an expiry. Two approvals are equal only when all three match, and the
 * roster is compared by its own equals.
 */
final class GroupChat$Approval extends TextBuilder {
private final app.jalrera.crypto.GroupRoster roster;
private final java.lang.String name;
private final long expiresAt;

public GroupChat$Approval(app.jalrera.crypto.GroupRoster roster, java.lang.String name, long expiresAt) {
this.roster = roster;
this.name = name;
this.expiresAt = expiresAt;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Approval)) {
return false;
}
GroupChat$Approval _path = (GroupChat$Approval) o;
return java.util.Objects.equals(this.roster, _path.roster) && java.util.Objects.equals(this.name, _path.name) && this.expiresAt == _path.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// With roster and name both null and expiresAt 2, this gives (0 + 2 * 31) * 31 + 0 = 1922. An int
// overflow here wraps silently.
return java.util.Objects.hashCode(this.name)
      + (java.util.Objects.hashCode(this.roster) + Long.hashCode(this.expiresAt) * 31) * 31;
}

public java.lang.String name() {
return this.name;
}

public app.jalrera.crypto.GroupRoster roster() {
return this.roster;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.roster, this.name, Long.valueOf(this.expiresAt)};
String[] names;
if ("roster;name;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "roster;name;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Approval.class, builder, "[");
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
