package app.jalrera.android;

import support.TextBuilder;

/**
 * A byte payload with an expiry time. value is kept by reference and compared by reference in
 * equals.
 */
final class GroupChat$Distribution extends TextBuilder {
private final byte[] value;
private final long expiresAt;

public GroupChat$Distribution(byte[] value, long expiresAt) {
this.value = value;
this.expiresAt = expiresAt;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Distribution)) {
return false;
}
GroupChat$Distribution _path = (GroupChat$Distribution) o;
return java.util.Objects.equals(this.value, _path.value) && this.expiresAt == _path.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// With expiresAt 1000 the first term is 1000 * 31 = 31000, because Long.hashCode of a value below
// 2^31 is the value itself. The array then adds its identity hash.
return Long.hashCode(this.expiresAt) * 31
      + java.util.Objects.hashCode(this.value);
}

@Override
public final String toString() {
java.lang.Object[] values = {this.value, Long.valueOf(this.expiresAt)};
String[] names;
if ("value;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "value;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Distribution.class, builder, "[");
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

public byte[] value() {
return this.value;
}
}
