package app.jalrera.android;

import support.TextBuilder;

/**
 * A planned delivery of one kind to one member, tagged with a marker. All three fields count for
 * equality, and recipient is compared on all seven Member fields.
 */
final class GroupChat$Planned extends TextBuilder {
private final GroupChat$Member recipient;
private final java.lang.String kind;
private final java.lang.String marker;

// Accessor constructor; the last argument is ignored.
public GroupChat$Planned(GroupChat$Member recipient, java.lang.String kind, java.lang.String marker, int ignored) {
this(recipient, kind, marker);
}

/**
 * Both constructors end here. None of the arguments is checked for null.
 */
private GroupChat$Planned(GroupChat$Member recipient, java.lang.String kind, java.lang.String marker) {
this.recipient = recipient;
this.kind = kind;
this.marker = marker;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Planned)) {
return false;
}
GroupChat$Planned _path = (GroupChat$Planned) o;
return java.util.Objects.equals(this.recipient, _path.recipient) && java.util.Objects.equals(this.kind, _path.kind) && java.util.Objects.equals(this.marker, _path.marker);
}

@Override
public final int hashCode() {
return java.util.Objects.hashCode(this.marker)
      + TextBuilder.mixHashLast(
            java.util.Objects.hashCode(this.recipient) * 31,
            31, this.kind);
}

public java.lang.String kind() {
return this.kind;
}

public java.lang.String marker() {
return this.marker;
}

public GroupChat$Member recipient() {
return this.recipient;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.recipient, this.kind, this.marker};
String[] names;
if ("recipient;kind;marker".length() == 0) {
names = new String[0];
} else {
names = "recipient;kind;marker".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Planned.class, builder, "[");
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
