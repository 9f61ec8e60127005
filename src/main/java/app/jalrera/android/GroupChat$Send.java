package app.jalrera.android;

import support.TextBuilder;

/**
 * Outgoing message content with its expiry, ciphertext, media id and media bytes. Both byte arrays
 * are kept by reference and returned unchanged by their accessors.
 */
final class GroupChat$Send extends TextBuilder {
private final java.util.UUID id;
private final java.util.UUID epoch;
private final long revision;
private final app.jalrera.crypto.ChatEnvelope.Expiry expiry;
private final long expiresAt;
private final byte[] ciphertext;
private final java.util.UUID mediaId;
private final byte[] media;

public GroupChat$Send(java.util.UUID id, java.util.UUID epoch, long revision, app.jalrera.crypto.ChatEnvelope.Expiry expiry, long expiresAt, byte[] ciphertext, java.util.UUID mediaId, byte[] media) {
this.id = id;
this.epoch = epoch;
this.revision = revision;
this.expiry = expiry;
this.expiresAt = expiresAt;
this.ciphertext = ciphertext;
this.mediaId = mediaId;
this.media = media;
}

public byte[] ciphertext() {
return this.ciphertext;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof GroupChat$Send)) {
return false;
}
GroupChat$Send _path = (GroupChat$Send) o;
// Both arrays are compared by reference, so a Send rebuilt from copied bytes is not equal to this
// one.
return java.util.Objects.equals(this.id, _path.id) && java.util.Objects.equals(this.epoch, _path.epoch) && this.revision == _path.revision && java.util.Objects.equals(this.expiry, _path.expiry) && this.expiresAt == _path.expiresAt && java.util.Objects.equals(this.ciphertext, _path.ciphertext) && java.util.Objects.equals(this.mediaId, _path.mediaId) && java.util.Objects.equals(this.media, _path.media);
}

public long expiresAt() {
return this.expiresAt;
}

public app.jalrera.crypto.ChatEnvelope.Expiry expiry() {
return this.expiry;
}

@Override
public final int hashCode() {
int hash = TextBuilder.mixHash(
      this.epoch,
      TextBuilder.mixHash(
            this.id,
            kotlin.collections.c_2.a(Long.hashCode(this.revision) * 31, 31, this.expiresAt),
            31),
      31);
int withExpiry = (java.util.Objects.hashCode(this.expiry) + hash) * 31;
// mediaId is folded in after ciphertext's identity hash. media's identity hash is added last,
// without a further factor of 31.
int withMediaId = TextBuilder.mixHash(this.mediaId, (java.util.Objects.hashCode(this.ciphertext) + withExpiry) * 31, 31);
return java.util.Objects.hashCode(this.media) + withMediaId;
}

public java.util.UUID id() {
return this.id;
}

public byte[] media() {
return this.media;
}

public java.util.UUID mediaId() {
return this.mediaId;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
// Array fields print as type and identity hash, so toString shows neither the ciphertext bytes nor
// the media bytes.
java.lang.Object[] values = {this.id, this.epoch, Long.valueOf(this.revision), this.expiry, Long.valueOf(this.expiresAt), this.ciphertext, this.mediaId, this.media};
String[] names;
if ("id;epoch;revision;expiry;expiresAt;ciphertext;mediaId;media".length() == 0) {
names = new String[0];
} else {
names = "id;epoch;revision;expiry;expiresAt;ciphertext;mediaId;media".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
TextBuilder.appendClassName(GroupChat$Send.class, builder, "[");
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
