package app.jalrera.android;

import support.TextBuilder;

/**
 * An outgoing message tagged with its group. Equality delegates to Send, whose byte arrays compare
 * by reference. Two outbox entries built from separate copies of the same bytes are therefore not
 * equal.
 */
final class GroupChat$Outbox extends TextBuilder {
private final java.util.UUID groupId;
private final GroupChat$Send message;

public GroupChat$Outbox(java.util.UUID groupId, GroupChat$Send message) {
this.groupId = groupId;
this.message = message;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Outbox)) {
return false;
}
GroupChat$Outbox _path = (GroupChat$Outbox) o;
return java.util.Objects.equals(this.groupId, _path.groupId) && java.util.Objects.equals(this.message, _path.message);
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
return java.util.Objects.hashCode(this.message)
      + java.util.Objects.hashCode(this.groupId) * 31;
}

public GroupChat$Send message() {
return this.message;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.groupId, this.message};
String[] names;
if ("groupId;message".length() == 0) {
names = new String[0];
} else {
names = "groupId;message".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Outbox.class, builder, "[");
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
