package app.jalrera.android;

import support.TextBuilder;

/**
 * Value holding a group id, a message id, an expiry and an action. All four fields take part in
 * equals and hashCode, so a new field must join both of them and the name list in toString.
 */
final class GroupChat$Ack extends TextBuilder {
private final java.util.UUID groupId;
private final java.util.UUID id;
private final long expiresAt;
private final java.lang.String action;

public GroupChat$Ack(java.util.UUID groupId, java.util.UUID id, long expiresAt, java.lang.String action) {
this.groupId = groupId;
this.id = id;
this.expiresAt = expiresAt;
this.action = action;
}

public java.lang.String action() {
return this.action;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Ack)) {
return false;
}
GroupChat$Ack _path = (GroupChat$Ack) o;
return java.util.Objects.equals(this.groupId, _path.groupId) && java.util.Objects.equals(this.id, _path.id) && this.expiresAt == _path.expiresAt && java.util.Objects.equals(this.action, _path.action);
}

public long expiresAt() {
return this.expiresAt;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
int hash = TextBuilder.mixHash(this.id, TextBuilder.mixHash(this.groupId, Long.hashCode(this.expiresAt) * 31, 31), 31);
return java.util.Objects.hashCode(this.action) + hash;
}

public java.util.UUID id() {
return this.id;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.groupId, this.id, Long.valueOf(this.expiresAt), this.action};
String[] names;
// The names in this literal must stay in the same order as values, because the loop pairs names[i]
// with values[i].
if ("groupId;id;expiresAt;action".length() == 0) {
names = new String[0];
} else {
names = "groupId;id;expiresAt;action".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Ack.class, builder, "[");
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
