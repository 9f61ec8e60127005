package app.jalrera.android;

import support.TextBuilder;

/**
 * One member's device identity and group state. All seven fields take part in equals. The same
 * device with a changed state or invitedUntil is therefore a different value, and Snapshot
 * equality follows.
 */
final class GroupChat$Member extends TextBuilder {
private final java.util.UUID userId;
private final java.util.UUID deviceId;
private final java.lang.String identityKey;
private final java.lang.String handle;
private final java.lang.String displayName;
private final java.lang.String state;
private final long invitedUntil;

public GroupChat$Member(java.util.UUID userId, java.util.UUID deviceId, java.lang.String identityKey, java.lang.String handle, java.lang.String displayName, java.lang.String state, long invitedUntil) {
this.userId = userId;
this.deviceId = deviceId;
this.identityKey = identityKey;
this.handle = handle;
this.displayName = displayName;
this.state = state;
this.invitedUntil = invitedUntil;
}

public java.util.UUID deviceId() {
return this.deviceId;
}

public java.lang.String displayName() {
return this.displayName;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Member)) {
return false;
}
GroupChat$Member _path = (GroupChat$Member) o;
return java.util.Objects.equals(this.userId, _path.userId) && java.util.Objects.equals(this.deviceId, _path.deviceId) && java.util.Objects.equals(this.identityKey, _path.identityKey) && java.util.Objects.equals(this.handle, _path.handle) && java.util.Objects.equals(this.displayName, _path.displayName) && java.util.Objects.equals(this.state, _path.state) && this.invitedUntil == _path.invitedUntil;
}

public java.lang.String handle() {
return this.handle;
}

@Override
public final int hashCode() {
int hash = TextBuilder.mixHashLast(
      TextBuilder.mixHashLast(
            TextBuilder.mixHashLast(
                  TextBuilder.mixHash(
                        this.deviceId,
                        TextBuilder.mixHash(
                              this.userId,
                              Long.hashCode(this.invitedUntil) * 31, 31),
                        31),
                  31, this.identityKey),
            31, this.handle),
      31, this.displayName);
return java.util.Objects.hashCode(this.state) + hash;
}

/**
 * Builds a new roster entry from userId, deviceId and identityKey only. handle, displayName, state
 * and invitedUntil never reach the roster.
 */
public app.jalrera.crypto.GroupRoster.Member identity() {
return new app.jalrera.crypto.GroupRoster.Member(this.userId, this.deviceId, this.identityKey);
}

public java.lang.String identityKey() {
return this.identityKey;
}

public long invitedUntil() {
return this.invitedUntil;
}

/**
 * Falls back to handle only when displayName is null. An empty displayName is returned as is, and
 * the result is null when both are null.
 */
public java.lang.String name() {
java.lang.String str = this.displayName;
return str == null ? this.handle : str;
}

public java.lang.String state() {
return this.state;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.userId, this.deviceId, this.identityKey, this.handle, this.displayName, this.state, Long.valueOf(this.invitedUntil)};
String[] names;
if ("userId;deviceId;identityKey;handle;displayName;state;invitedUntil".length() == 0) {
names = new String[0];
} else {
names = "userId;deviceId;identityKey;handle;displayName;state;invitedUntil".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Member.class, builder, "[");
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
