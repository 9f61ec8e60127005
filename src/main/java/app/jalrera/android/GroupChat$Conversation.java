package app.jalrera.android;

import support.TextBuilder;

/**
 * A group snapshot plus a display name and an issue string. All three take part in equals, and a
 * null issue equals only another null.
 */
final class GroupChat$Conversation extends TextBuilder {
private final GroupChat$Snapshot snapshot;
private final java.lang.String name;
private final java.lang.String issue;

public GroupChat$Conversation(GroupChat$Snapshot snapshot, java.lang.String name, java.lang.String issue) {
this.snapshot = snapshot;
this.name = name;
this.issue = issue;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Conversation)) {
return false;
}
GroupChat$Conversation _path = (GroupChat$Conversation) o;
return java.util.Objects.equals(this.snapshot, _path.snapshot) && java.util.Objects.equals(this.name, _path.name) && java.util.Objects.equals(this.issue, _path.issue);
}

@Override
public final int hashCode() {
return TextBuilder.mixHashLast(
      java.util.Objects.hashCode(this.snapshot) * 31,
      31, this.name)
            + java.util.Objects.hashCode(this.issue);
}

/**
 * Reads through to the snapshot, so a null snapshot throws NullPointerException here.
 */
public java.util.UUID id() {
return this.snapshot.id();
}

public java.lang.String issue() {
return this.issue;
}

public java.lang.String name() {
return this.name;
}

public GroupChat$Snapshot snapshot() {
return this.snapshot;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.snapshot, this.name, this.issue};
String[] names;
if ("snapshot;name;issue".length() == 0) {
names = new String[0];
} else {
names = "snapshot;name;issue".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Conversation.class, builder, "[");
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
