package app.jalrera.android;

import support.TextBuilder;

/**
 * A revision and the packets built for it. packets is stored as passed. List equality is
 * element-wise and order-sensitive, and each element compares its ciphertext by reference.
 */
final class GroupChat$Controls extends TextBuilder {
private final long revision;
private final java.util.List<GroupChat$ControlSend> packets;

public GroupChat$Controls(long revision, java.util.List<GroupChat$ControlSend> packets) {
this.revision = revision;
this.packets = packets;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Controls)) {
return false;
}
GroupChat$Controls _path = (GroupChat$Controls) o;
return this.revision == _path.revision && java.util.Objects.equals(this.packets, _path.packets);
}

@Override
public final int hashCode() {
return java.util.Objects.hashCode(this.packets)
      + Long.hashCode(this.revision) * 31;
}

public java.util.List<GroupChat$ControlSend> packets() {
return this.packets;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {Long.valueOf(this.revision), this.packets};
String[] names;
if ("revision;packets".length() == 0) {
names = new String[0];
} else {
names = "revision;packets".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Controls.class, builder, "[");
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
