package app.jalrera.android;

import support.TextBuilder;

/**
 * A revision plus a list of user ids. The list is kept by reference, not copied, and its contents
 * feed hashCode. Changing it while the object is a set element or map key strands the entry. The
 * order of ids matters for equals.
 */
final class GroupChat$Claims extends TextBuilder {
private final long revision;
private final java.util.List<java.util.UUID> users;

public GroupChat$Claims(long revision, java.util.List<java.util.UUID> users) {
this.revision = revision;
this.users = users;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Claims)) {
return false;
}
GroupChat$Claims _path = (GroupChat$Claims) o;
return this.revision == _path.revision && java.util.Objects.equals(this.users, _path.users);
}

@Override
public final int hashCode() {
return java.util.Objects.hashCode(this.users)
      + Long.hashCode(this.revision) * 31;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {Long.valueOf(this.revision), this.users};
String[] names;
if ("revision;users".length() == 0) {
names = new String[0];
} else {
names = "revision;users".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Claims.class, builder, "[");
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

public java.util.List<java.util.UUID> users() {
return this.users;
}
}
