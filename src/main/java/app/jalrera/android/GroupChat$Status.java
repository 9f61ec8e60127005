package app.jalrera.android;

import support.TextBuilder;

/**
 * Delivery counts for one message. recipients, delivered and read are stored as given, with no
 * check that they are ordered or non-negative.
 */
final class GroupChat$Status extends TextBuilder {
private final java.util.UUID id;
private final long expiresAt;
private final int recipients;
private final int delivered;
private final int read;
private final java.lang.String state;

public GroupChat$Status(java.util.UUID id, long expiresAt, int recipients, int delivered, int read, java.lang.String state) {
this.id = id;
this.expiresAt = expiresAt;
this.recipients = recipients;
this.delivered = delivered;
this.read = read;
this.state = state;
}

public int delivered() {
return this.delivered;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Status)) {
return false;
}
GroupChat$Status _path = (GroupChat$Status) o;
// The int counts are compared first, so && stops before the UUID and string comparisons when a
// count differs.
return this.recipients == _path.recipients && this.delivered == _path.delivered && this.read == _path.read && this.expiresAt == _path.expiresAt && java.util.Objects.equals(this.id, _path.id) && java.util.Objects.equals(this.state, _path.state);
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// With recipients 3, delivered 2 and read 1, the inner term is ((3 * 31 + 2) * 31 + 1) * 31 =
// 91326.
return java.util.Objects.hashCode(this.state)
      + TextBuilder.mixHash(
            this.id,
            kotlin.collections.c_2.a(((this.recipients * 31 + this.delivered) * 31 + this.read) * 31, 31, this.expiresAt),
            31);
}

public java.util.UUID id() {
return this.id;
}

public int read() {
return this.read;
}

public int recipients() {
return this.recipients;
}

public java.lang.String state() {
return this.state;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.id, Long.valueOf(this.expiresAt), Integer.valueOf(this.recipients), Integer.valueOf(this.delivered), Integer.valueOf(this.read), this.state};
String[] names;
if ("id;expiresAt;recipients;delivered;read;state".length() == 0) {
names = new String[0];
} else {
names = "id;expiresAt;recipients;delivered;read;state".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Status.class, builder, "[");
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
