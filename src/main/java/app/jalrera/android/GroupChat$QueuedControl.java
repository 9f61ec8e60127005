package app.jalrera.android;

import support.TextBuilder;

/**
 * A control packet waiting to go out, with its group and marker. Its ciphertext compares by
 * reference, so a queued entry equals only one built around the same array.
 */
final class GroupChat$QueuedControl extends TextBuilder {
private final java.util.UUID groupId;
private final java.lang.String marker;
private final GroupChat$ControlSend packet;

public GroupChat$QueuedControl(java.util.UUID groupId, java.lang.String marker, GroupChat$ControlSend packet) {
this.groupId = groupId;
this.marker = marker;
this.packet = packet;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$QueuedControl)) {
return false;
}
GroupChat$QueuedControl _path = (GroupChat$QueuedControl) o;
return java.util.Objects.equals(this.groupId, _path.groupId) && java.util.Objects.equals(this.marker, _path.marker) && java.util.Objects.equals(this.packet, _path.packet);
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// The packet hash is added last, without the factor of 31 applied to the groupId and marker part.
return java.util.Objects.hashCode(this.packet)
      + TextBuilder.mixHashLast(
            java.util.Objects.hashCode(this.groupId) * 31,
            31, this.marker);
}

public java.lang.String marker() {
return this.marker;
}

public GroupChat$ControlSend packet() {
return this.packet;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.groupId, this.marker, this.packet};
String[] names;
if ("groupId;marker;packet".length() == 0) {
names = new String[0];
} else {
names = "groupId;marker;packet".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$QueuedControl.class, builder, "[");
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
