package app.jalrera.android;

import support.TextBuilder;

/**
 * A user id paired with that user's public bundle. Equality needs both to match, and a null field
 * equals only another null.
 */
final class GroupChat$Claimed extends TextBuilder {
private final java.util.UUID userId;
private final app.jalrera.crypto.PublicBundle bundle;

public GroupChat$Claimed(java.util.UUID userId, app.jalrera.crypto.PublicBundle bundle) {
this.userId = userId;
this.bundle = bundle;
}

public app.jalrera.crypto.PublicBundle bundle() {
return this.bundle;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Claimed)) {
return false;
}
GroupChat$Claimed _path = (GroupChat$Claimed) o;
return java.util.Objects.equals(this.userId, _path.userId) && java.util.Objects.equals(this.bundle, _path.bundle);
}

@Override
public final int hashCode() {
return java.util.Objects.hashCode(this.bundle)
      + java.util.Objects.hashCode(this.userId) * 31;
}

@Override
public final String toString() {
// The values must keep the order of the names literal below: userId, then bundle.
java.lang.Object[] values = {this.userId, this.bundle};
String[] names;
if ("userId;bundle".length() == 0) {
names = new String[0];
} else {
names = "userId;bundle".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Claimed.class, builder, "[");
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

public java.util.UUID userId() {
return this.userId;
}
}
