/*
 * Immutable value classes for group chats, each extending PlainRecordBase. Each class stores its
 * constructor arguments as given, exposes one accessor per field, and implements equals, hashCode
 * and toString over all of its fields. They nest into one another: a Conversation wraps a
 * Snapshot, and a Snapshot lists Members and builds a GroupRoster from them. An Outbox ties a Send
 * to a group id, Controls and QueuedControl carry ControlSend packets, and Planned pairs a
 * recipient Member with a kind and a marker. Every field is final, but lists and arrays are held
 * by reference, so a caller that later changes one changes the record's equality and hash too.
 */
package app.jalrera.android;

import support.PlainRecordBase;

/** Records of a group chat: snapshots, members, sends, controls and receipts. */
final class GroupChat {
/**
 * Ties an action string to one id within one group, with an expiry time. equals and hashCode cover
 * all four fields, so two Acks that differ only in action are distinct values.
 */
static final class Ack extends PlainRecordBase {
private final java.util.UUID groupId;
private final java.util.UUID id;
private final long expiresAt;
private final java.lang.String action;

/**
 * Takes each argument as it is, with no checks. Null ids or a null action are stored, and through
 * Objects.equals they compare equal to other nulls.
 */
public Ack(java.util.UUID groupId, java.util.UUID id, long expiresAt, java.lang.String action) {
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
// Uses instanceof, so a null argument gives false. Both the class and equals are final, so no
// subclass can make equality asymmetric.
if (!(o instanceof Ack)) {
return false;
}
Ack other = (Ack) o;
// The two UUIDs are compared with equals, so two different UUID objects with the same value still
// match. expiresAt is compared with ==.
return java.util.Objects.equals(this.groupId, other.groupId) && java.util.Objects.equals(this.id, other.id) && this.expiresAt == other.expiresAt && java.util.Objects.equals(this.action, other.action);
}

public long expiresAt() {
return this.expiresAt;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// The seed is Long.hashCode(expiresAt) times 31, and groupId, then id, are folded in through
// PlainRecordBase.mixHash. For expiresAt 1 the seed is 31, and Long.hashCode(1) is 1.
int hash = PlainRecordBase.mixHash(this.id, PlainRecordBase.mixHash(this.groupId, Long.hashCode(this.expiresAt) * 31, 31), 31);
// action's hash is added last and unmultiplied; a null action adds 0.
return java.util.Objects.hashCode(this.action) + hash;
}

public java.util.UUID id() {
return this.id;
}

@Override
public final String toString() {
// values and the names string below are paired by position. A field added to one must go into the
// other at the same place, or every label after it points at the wrong value.
java.lang.Object[] values = {this.groupId, this.id, Long.valueOf(this.expiresAt), this.action};
String[] names;
if ("groupId;id;expiresAt;action".length() == 0) {
names = new String[0];
} else {
// Splitting on semicolons gives the four labels groupId, id, expiresAt and action, in the same
// order as values.
names = "groupId;id;expiresAt;action".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
// The builder and an opening bracket go to PlainRecordBase.appendClassName before any pair is
// written; the closing bracket is appended after the loop.
PlainRecordBase.appendClassName(Ack.class, builder, "[");
for (int i = 0; i < names.length; i++) {
builder.append(names[i]);
builder.append("=");
builder.append(values[i]);
// The comma goes only between pairs, so the text ends like "..., expiresAt=5, action=x]" with no
// trailing separator.
if (i != names.length - 1) {
builder.append(", ");
}
}
return builder.append("]").toString();
}
}

/**
 * Holds a GroupRoster under a name, with an expiry time. The roster object is kept by reference,
 * so its equals and hashCode decide this record's equality.
 */
static final class Approval extends PlainRecordBase {
private final app.jalrera.crypto.GroupRoster roster;
private final java.lang.String name;
private final long expiresAt;

public Approval(app.jalrera.crypto.GroupRoster roster, java.lang.String name, long expiresAt) {
this.roster = roster;
this.name = name;
this.expiresAt = expiresAt;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Approval)) {
return false;
}
Approval other = (Approval) o;
return java.util.Objects.equals(this.roster, other.roster) && java.util.Objects.equals(this.name, other.name) && this.expiresAt == other.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// Computed as name hash + (roster hash + Long.hashCode(expiresAt)*31)*31. With a roster hash of 2,
// expiresAt 3 and a null name: 3*31 = 93, plus 2 is 95, times 31 gives 2945.
return java.util.Objects.hashCode(this.name)
      + (java.util.Objects.hashCode(this.roster) + Long.hashCode(this.expiresAt) * 31) * 31;
}

public java.lang.String name() {
return this.name;
}

public app.jalrera.crypto.GroupRoster roster() {
return this.roster;
}

@Override
public final String toString() {
// The roster prints through its own toString, which GroupRoster defines.
java.lang.Object[] values = {this.roster, this.name, Long.valueOf(this.expiresAt)};
String[] names;
if ("roster;name;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "roster;name;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Approval.class, builder, "[");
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

/**
 * Pairs a user id with that user's PublicBundle; both are compared with Objects.equals.
 */
static final class Claimed extends PlainRecordBase {
private final java.util.UUID userId;
private final app.jalrera.crypto.PublicBundle bundle;

public Claimed(java.util.UUID userId, app.jalrera.crypto.PublicBundle bundle) {
this.userId = userId;
this.bundle = bundle;
}

public app.jalrera.crypto.PublicBundle bundle() {
return this.bundle;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Claimed)) {
return false;
}
Claimed other = (Claimed) o;
return java.util.Objects.equals(this.userId, other.userId) && java.util.Objects.equals(this.bundle, other.bundle);
}

@Override
public final int hashCode() {
// bundle hash plus userId hash times 31. With both fields null the result is 0.
return java.util.Objects.hashCode(this.bundle)
      + java.util.Objects.hashCode(this.userId) * 31;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.userId, this.bundle};
String[] names;
if ("userId;bundle".length() == 0) {
names = new String[0];
} else {
names = "userId;bundle".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Claimed.class, builder, "[");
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

/**
 * Pairs a revision number with a list of user ids. The list is the caller's own object, so later
 * changes to it show up in equals, hashCode and toString.
 */
static final class Claims extends PlainRecordBase {
private final long revision;
private final java.util.List<java.util.UUID> users;

public Claims(long revision, java.util.List<java.util.UUID> users) {
this.revision = revision;
this.users = users;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Claims)) {
return false;
}
Claims other = (Claims) o;
return this.revision == other.revision && java.util.Objects.equals(this.users, other.users);
}

@Override
public final int hashCode() {
// For revision 2 and an empty list: an empty List hashes to 1, and Long.hashCode(2)*31 is 62, so
// the result is 63. A null list counts as 0.
return java.util.Objects.hashCode(this.users)
      + Long.hashCode(this.revision) * 31;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {Long.valueOf(this.revision), this.users};
String[] names;
if ("revision;users".length() == 0) {
names = new String[0];
} else {
names = "revision;users".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Claims.class, builder, "[");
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

public java.util.List<java.util.UUID> users() {
return this.users;
}
}

/**
 * Full form of a control packet: its own id, its group, sender and recipient each by user and
 * device, the epoch and revision, an expiry time, an int type and the ciphertext. ControlSend has
 * the same packet fields but no groupId or sender ids.
 */
static final class Control extends PlainRecordBase {
private final java.util.UUID id;
private final java.util.UUID groupId;
private final java.util.UUID senderId;
private final java.util.UUID senderDeviceId;
private final java.util.UUID recipientId;
private final java.util.UUID recipientDeviceId;
private final java.util.UUID epoch;
private final long revision;
private final long expiresAt;
private final int type;
private final byte[] ciphertext;

/**
 * Arguments are positional, and seven of them are UUIDs in the order id, groupId, senderId,
 * senderDeviceId, recipientId, recipientDeviceId, epoch. A swapped pair still compiles, so callers
 * must keep this order exactly.
 */
public Control(java.util.UUID id, java.util.UUID groupId, java.util.UUID senderId, java.util.UUID senderDeviceId, java.util.UUID recipientId, java.util.UUID recipientDeviceId, java.util.UUID epoch, long revision, long expiresAt, int type, byte[] ciphertext) {
this.id = id;
this.groupId = groupId;
this.senderId = senderId;
this.senderDeviceId = senderDeviceId;
this.recipientId = recipientId;
this.recipientDeviceId = recipientDeviceId;
this.epoch = epoch;
this.revision = revision;
this.expiresAt = expiresAt;
this.type = type;
this.ciphertext = ciphertext;
}

public byte[] ciphertext() {
return this.ciphertext;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Control)) {
return false;
}
Control other = (Control) o;
// All eleven fields are compared. The scalar comparisons sit between the object ones, following
// declaration order.
return java.util.Objects.equals(this.id, other.id) && java.util.Objects.equals(this.groupId, other.groupId) && java.util.Objects.equals(this.senderId, other.senderId) && java.util.Objects.equals(this.senderDeviceId, other.senderDeviceId) && java.util.Objects.equals(this.recipientId, other.recipientId) && java.util.Objects.equals(this.recipientDeviceId, other.recipientDeviceId) && java.util.Objects.equals(this.epoch, other.epoch) && this.revision == other.revision && this.expiresAt == other.expiresAt && this.type == other.type && java.util.Objects.equals(this.ciphertext, other.ciphertext);
}

public long expiresAt() {
return this.expiresAt;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// The seed is type*31, with revision and then expiresAt folded in by RecordHashSteps.mixLongHash.
// Then id, groupId, senderId, senderDeviceId, recipientId, recipientDeviceId and epoch go through
// nested mixHash calls, innermost first, and ciphertext's hash is added afterwards.
int hash = PlainRecordBase.mixHash(
      this.epoch,
      PlainRecordBase.mixHash(
            this.recipientDeviceId,
            PlainRecordBase.mixHash(
                  this.recipientId,
                  PlainRecordBase.mixHash(
                        this.senderDeviceId,
                        PlainRecordBase.mixHash(
                              this.senderId,
                              PlainRecordBase.mixHash(
                                    this.groupId,
                                    PlainRecordBase.mixHash(
                                          this.id,
                                          kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(this.type * 31, 31, this.revision), 31, this.expiresAt),
                                          31), 31), 31), 31), 31), 31), 31);
return java.util.Objects.hashCode(this.ciphertext) + hash;
}

public java.util.UUID id() {
return this.id;
}

public java.util.UUID recipientDeviceId() {
return this.recipientDeviceId;
}

public java.util.UUID recipientId() {
return this.recipientId;
}

public long revision() {
return this.revision;
}

public java.util.UUID senderDeviceId() {
return this.senderDeviceId;
}

public java.util.UUID senderId() {
return this.senderId;
}

@Override
public final String toString() {
// ciphertext goes into values as the array object, so StringBuilder.append prints the array's
// default text and never the bytes themselves.
java.lang.Object[] values = {this.id, this.groupId, this.senderId, this.senderDeviceId, this.recipientId, this.recipientDeviceId, this.epoch, Long.valueOf(this.revision), Long.valueOf(this.expiresAt), Integer.valueOf(this.type), this.ciphertext};
String[] names;
if ("id;groupId;senderId;senderDeviceId;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".length() == 0) {
names = new String[0];
} else {
names = "id;groupId;senderId;senderDeviceId;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Control.class, builder, "[");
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

public int type() {
return this.type;
}
}

/**
 * Carries a version number and a kind string, alongside the group, epoch and revision, sender and
 * recipient ids, a name, a roster digest, distribution bytes and an expiry time. Unlike Control it
 * holds no device ids and no ciphertext.
 */
static final class ControlBody extends PlainRecordBase {
private final int version;
private final java.lang.String kind;
private final java.util.UUID groupId;
private final java.util.UUID epoch;
private final long revision;
private final java.util.UUID senderId;
private final java.util.UUID recipientId;
private final java.lang.String name;
private final java.lang.String rosterDigest;
private final byte[] distribution;
private final long expiresAt;

/**
 * Positional like Control. groupId, epoch, senderId and recipientId are all UUIDs, and kind, name
 * and rosterDigest are all Strings, so a swap inside either group compiles silently.
 */
public ControlBody(int version, java.lang.String kind, java.util.UUID groupId, java.util.UUID epoch, long revision, java.util.UUID senderId, java.util.UUID recipientId, java.lang.String name, java.lang.String rosterDigest, byte[] distribution, long expiresAt) {
this.version = version;
this.kind = kind;
this.groupId = groupId;
this.epoch = epoch;
this.revision = revision;
this.senderId = senderId;
this.recipientId = recipientId;
this.name = name;
this.rosterDigest = rosterDigest;
this.distribution = distribution;
this.expiresAt = expiresAt;
}

public byte[] distribution() {
return this.distribution;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof ControlBody)) {
return false;
}
ControlBody other = (ControlBody) o;
return this.version == other.version && java.util.Objects.equals(this.kind, other.kind) && java.util.Objects.equals(this.groupId, other.groupId) && java.util.Objects.equals(this.epoch, other.epoch) && this.revision == other.revision && java.util.Objects.equals(this.senderId, other.senderId) && java.util.Objects.equals(this.recipientId, other.recipientId) && java.util.Objects.equals(this.name, other.name) && java.util.Objects.equals(this.rosterDigest, other.rosterDigest) && java.util.Objects.equals(this.distribution, other.distribution) && this.expiresAt == other.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// The seed is version*31, with revision and expiresAt folded in by mixLongHash. kind is mixed in
// next, then groupId, epoch, senderId and recipientId, then name and rosterDigest through
// mixHashLast, and distribution's hash is added at the end. This order differs from declaration
// order, but the hash still covers the same fields that equals compares.
int hash = PlainRecordBase.mixHashLast(
      PlainRecordBase.mixHashLast(
            PlainRecordBase.mixHash(
                  this.recipientId,
                  PlainRecordBase.mixHash(
                        this.senderId,
                        PlainRecordBase.mixHash(
                              this.epoch,
                              PlainRecordBase.mixHash(
                                    this.groupId,
                                    PlainRecordBase.mixHashLast(
                                          kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(this.version * 31, 31, this.revision), 31, this.expiresAt),
                                          31, this.kind), 31), 31), 31), 31),
            31, this.name),
      31, this.rosterDigest);
return java.util.Objects.hashCode(this.distribution) + hash;
}

public java.lang.String kind() {
return this.kind;
}

public java.lang.String name() {
return this.name;
}

public java.util.UUID recipientId() {
return this.recipientId;
}

public long revision() {
return this.revision;
}

public java.lang.String rosterDigest() {
return this.rosterDigest;
}

public java.util.UUID senderId() {
return this.senderId;
}

@Override
public final String toString() {
// version, revision and expiresAt are boxed so that every entry of values can be appended as an
// Object, in declaration order.
java.lang.Object[] values = {Integer.valueOf(this.version), this.kind, this.groupId, this.epoch, Long.valueOf(this.revision), this.senderId, this.recipientId, this.name, this.rosterDigest, this.distribution, Long.valueOf(this.expiresAt)};
String[] names;
if ("version;kind;groupId;epoch;revision;senderId;recipientId;name;rosterDigest;distribution;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "version;kind;groupId;epoch;revision;senderId;recipientId;name;rosterDigest;distribution;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(ControlBody.class, builder, "[");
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

public int version() {
return this.version;
}
}

/**
 * A control packet addressed to one recipient user and device, with its epoch, revision, expiry,
 * int type and ciphertext. It has no group or sender fields: Controls and QueuedControl supply the
 * surrounding context.
 */
static final class ControlSend extends PlainRecordBase {
private final java.util.UUID id;
private final java.util.UUID recipientId;
private final java.util.UUID recipientDeviceId;
private final java.util.UUID epoch;
private final long revision;
private final long expiresAt;
private final int type;
private final byte[] ciphertext;

/**
 * recipientId, recipientDeviceId and epoch are consecutive UUIDs after id, so their order must
 * match this signature.
 */
public ControlSend(java.util.UUID id, java.util.UUID recipientId, java.util.UUID recipientDeviceId, java.util.UUID epoch, long revision, long expiresAt, int type, byte[] ciphertext) {
this.id = id;
this.recipientId = recipientId;
this.recipientDeviceId = recipientDeviceId;
this.epoch = epoch;
this.revision = revision;
this.expiresAt = expiresAt;
this.type = type;
this.ciphertext = ciphertext;
}

public byte[] ciphertext() {
return this.ciphertext;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof ControlSend)) {
return false;
}
ControlSend other = (ControlSend) o;
return java.util.Objects.equals(this.id, other.id) && java.util.Objects.equals(this.recipientId, other.recipientId) && java.util.Objects.equals(this.recipientDeviceId, other.recipientDeviceId) && java.util.Objects.equals(this.epoch, other.epoch) && this.revision == other.revision && this.expiresAt == other.expiresAt && this.type == other.type && java.util.Objects.equals(this.ciphertext, other.ciphertext);
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// Same scheme as Control but without groupId and the sender ids. The seed is type*31 with revision
// and expiresAt folded in, then id, recipientId, recipientDeviceId and epoch are mixed in, and
// ciphertext's hash is added last.
int hash = PlainRecordBase.mixHash(
      this.epoch,
      PlainRecordBase.mixHash(
            this.recipientDeviceId,
            PlainRecordBase.mixHash(
                  this.recipientId,
                  PlainRecordBase.mixHash(
                        this.id,
                        kotlin.collections.RecordHashSteps.mixLongHash(kotlin.collections.RecordHashSteps.mixLongHash(this.type * 31, 31, this.revision), 31, this.expiresAt),
                        31), 31), 31), 31);
return java.util.Objects.hashCode(this.ciphertext) + hash;
}

public java.util.UUID id() {
return this.id;
}

public java.util.UUID recipientDeviceId() {
return this.recipientDeviceId;
}

public java.util.UUID recipientId() {
return this.recipientId;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.id, this.recipientId, this.recipientDeviceId, this.epoch, Long.valueOf(this.revision), Long.valueOf(this.expiresAt), Integer.valueOf(this.type), this.ciphertext};
String[] names;
if ("id;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".length() == 0) {
names = new String[0];
} else {
names = "id;recipientId;recipientDeviceId;epoch;revision;expiresAt;type;ciphertext".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(ControlSend.class, builder, "[");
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

public int type() {
return this.type;
}
}

/**
 * A revision number with a list of ControlSend packets. packets is the caller's list, kept by
 * reference.
 */
static final class Controls extends PlainRecordBase {
private final long revision;
private final java.util.List<ControlSend> packets;

public Controls(long revision, java.util.List<ControlSend> packets) {
this.revision = revision;
this.packets = packets;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Controls)) {
return false;
}
Controls other = (Controls) o;
return this.revision == other.revision && java.util.Objects.equals(this.packets, other.packets);
}

@Override
public final int hashCode() {
// Revision 1 with a null packet list gives 31. Any list adds its List.hashCode, which in turn
// depends on each ControlSend's hashCode.
return java.util.Objects.hashCode(this.packets)
      + Long.hashCode(this.revision) * 31;
}

public java.util.List<ControlSend> packets() {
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
PlainRecordBase.appendClassName(Controls.class, builder, "[");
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

/**
 * A group Snapshot together with a name string and an issue string. The group's id is not stored
 * here; it is read through the snapshot.
 */
static final class Conversation extends PlainRecordBase {
private final Snapshot snapshot;
private final java.lang.String name;
private final java.lang.String issue;

public Conversation(Snapshot snapshot, java.lang.String name, java.lang.String issue) {
this.snapshot = snapshot;
this.name = name;
this.issue = issue;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Conversation)) {
return false;
}
Conversation other = (Conversation) o;
return java.util.Objects.equals(this.snapshot, other.snapshot) && java.util.Objects.equals(this.name, other.name) && java.util.Objects.equals(this.issue, other.issue);
}

@Override
public final int hashCode() {
// The seed is snapshot hash*31, name is folded in by mixHashLast, and issue's hash (0 when null)
// is added afterwards.
return PlainRecordBase.mixHashLast(
      java.util.Objects.hashCode(this.snapshot) * 31,
      31, this.name)
            + java.util.Objects.hashCode(this.issue);
}

public java.util.UUID id() {
// Delegates to snapshot.id(), so a Conversation built with a null snapshot throws
// NullPointerException here, even though equals, hashCode and toString still work.
return this.snapshot.id();
}

public java.lang.String issue() {
return this.issue;
}

public java.lang.String name() {
return this.name;
}

public Snapshot snapshot() {
return this.snapshot;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.snapshot, this.name, this.issue};
String[] names;
if ("snapshot;name;issue".length() == 0) {
names = new String[0];
} else {
names = "snapshot;name;issue".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Conversation.class, builder, "[");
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

/**
 * A byte value with an expiry time.
 */
static final class Distribution extends PlainRecordBase {
private final byte[] value;
private final long expiresAt;

public Distribution(byte[] value, long expiresAt) {
this.value = value;
this.expiresAt = expiresAt;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Distribution)) {
return false;
}
Distribution other = (Distribution) o;
return java.util.Objects.equals(this.value, other.value) && this.expiresAt == other.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// With expiresAt 5 this is 155 plus Objects.hashCode(value), and a null value adds 0.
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
PlainRecordBase.appendClassName(Distribution.class, builder, "[");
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

/**
 * A name with an expiry time.
 */
static final class Invitation extends PlainRecordBase {
private final java.lang.String name;
private final long expiresAt;

public Invitation(java.lang.String name, long expiresAt) {
this.name = name;
this.expiresAt = expiresAt;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Invitation)) {
return false;
}
Invitation other = (Invitation) o;
return java.util.Objects.equals(this.name, other.name) && this.expiresAt == other.expiresAt;
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// Same shape as Distribution's hash: expiresAt 2 with name hash 7 gives 62 + 7 = 69.
return Long.hashCode(this.expiresAt) * 31
      + java.util.Objects.hashCode(this.name);
}

public java.lang.String name() {
return this.name;
}

@Override
public final String toString() {
java.lang.Object[] values = {this.name, Long.valueOf(this.expiresAt)};
String[] names;
if ("name;expiresAt".length() == 0) {
names = new String[0];
} else {
names = "name;expiresAt".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Invitation.class, builder, "[");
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

/**
 * A revision number with a list of ChatEngine.Contact values. It has the same shape as Claims, but
 * over contacts instead of user ids.
 */
static final class Invite extends PlainRecordBase {
private final long revision;
private final java.util.List<ChatEngine.Contact> members;

public Invite(long revision, java.util.List<ChatEngine.Contact> members) {
this.revision = revision;
this.members = members;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Invite)) {
return false;
}
Invite other = (Invite) o;
return this.revision == other.revision && java.util.Objects.equals(this.members, other.members);
}

@Override
public final int hashCode() {
// Same arithmetic as Claims: revision 2 with an empty list gives 1 + 62 = 63.
return java.util.Objects.hashCode(this.members)
      + Long.hashCode(this.revision) * 31;
}

public java.util.List<ChatEngine.Contact> members() {
return this.members;
}

public long revision() {
return this.revision;
}

@Override
public final String toString() {
java.lang.Object[] values = {Long.valueOf(this.revision), this.members};
String[] names;
if ("revision;members".length() == 0) {
names = new String[0];
} else {
names = "revision;members".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Invite.class, builder, "[");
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

/**
 * One group member: user and device ids, an identity key, a handle, a display name, a state string
 * and an invitedUntil time. Only the first three reach the roster, through identity().
 */
static final class Member extends PlainRecordBase {
private final java.util.UUID userId;
private final java.util.UUID deviceId;
private final java.lang.String identityKey;
private final java.lang.String handle;
private final java.lang.String displayName;
private final java.lang.String state;
private final long invitedUntil;

/**
 * handle, displayName and state follow identityKey as four Strings in a row, and userId and
 * deviceId are adjacent UUIDs, so positional callers must keep this order.
 */
public Member(java.util.UUID userId, java.util.UUID deviceId, java.lang.String identityKey, java.lang.String handle, java.lang.String displayName, java.lang.String state, long invitedUntil) {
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
if (!(o instanceof Member)) {
return false;
}
Member other = (Member) o;
// Compares all seven fields, so two entries for the same user and device differ if their state or
// invitedUntil differ.
return java.util.Objects.equals(this.userId, other.userId) && java.util.Objects.equals(this.deviceId, other.deviceId) && java.util.Objects.equals(this.identityKey, other.identityKey) && java.util.Objects.equals(this.handle, other.handle) && java.util.Objects.equals(this.displayName, other.displayName) && java.util.Objects.equals(this.state, other.state) && this.invitedUntil == other.invitedUntil;
}

public java.lang.String handle() {
return this.handle;
}

@Override
public final int hashCode() {
// The seed is Long.hashCode(invitedUntil)*31. userId and then deviceId are mixed in with mixHash,
// identityKey, handle and displayName with mixHashLast, and state's hash is added last.
int hash = PlainRecordBase.mixHashLast(
      PlainRecordBase.mixHashLast(
            PlainRecordBase.mixHashLast(
                  PlainRecordBase.mixHash(
                        this.deviceId,
                        PlainRecordBase.mixHash(
                              this.userId,
                              Long.hashCode(this.invitedUntil) * 31, 31),
                        31),
                  31, this.identityKey),
            31, this.handle),
      31, this.displayName);
return java.util.Objects.hashCode(this.state) + hash;
}

public app.jalrera.crypto.GroupRoster.Member identity() {
// Builds a new GroupRoster.Member on each call from userId, deviceId and identityKey only. Handle,
// display name, state and invitedUntil do not enter it, so Members that differ only in those
// produce roster members from equal arguments.
return new app.jalrera.crypto.GroupRoster.Member(this.userId, this.deviceId, this.identityKey);
}

public java.lang.String identityKey() {
return this.identityKey;
}

public long invitedUntil() {
return this.invitedUntil;
}

public java.lang.String name() {
java.lang.String displayName = this.displayName;
// Prefers the display name and falls back to the handle only when the display name is null.
// Display name "Team lead" gives "Team lead"; null with handle "h1" gives "h1"; null with a null
// handle gives null.
return displayName == null ? this.handle : displayName;
}

/**
 * Snapshot's static helpers call equals on this value against "ACTIVE", so a Member reaching them
 * needs a non-null state.
 */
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
PlainRecordBase.appendClassName(Member.class, builder, "[");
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

/**
 * A group message as a full record: id, group, epoch, revision, sender user and device, a
 * ChatEnvelope.Expiry next to an absolute expiresAt, the ciphertext and a media id.
 */
static final class Message extends PlainRecordBase {
private final java.util.UUID id;
private final java.util.UUID groupId;
private final java.util.UUID epoch;
private final long revision;
private final java.util.UUID senderId;
private final java.util.UUID senderDeviceId;
private final app.jalrera.crypto.ChatEnvelope.Expiry expiry;
private final long expiresAt;
private final byte[] ciphertext;
private final java.util.UUID mediaId;

/**
 * Arguments are positional: id, groupId and epoch are three UUIDs in a row, and senderId and
 * senderDeviceId follow revision.
 */
public Message(java.util.UUID id, java.util.UUID groupId, java.util.UUID epoch, long revision, java.util.UUID senderId, java.util.UUID senderDeviceId, app.jalrera.crypto.ChatEnvelope.Expiry expiry, long expiresAt, byte[] ciphertext, java.util.UUID mediaId) {
this.id = id;
this.groupId = groupId;
this.epoch = epoch;
this.revision = revision;
this.senderId = senderId;
this.senderDeviceId = senderDeviceId;
this.expiry = expiry;
this.expiresAt = expiresAt;
this.ciphertext = ciphertext;
this.mediaId = mediaId;
}

public byte[] ciphertext() {
return this.ciphertext;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Message)) {
return false;
}
Message other = (Message) o;
return java.util.Objects.equals(this.id, other.id) && java.util.Objects.equals(this.groupId, other.groupId) && java.util.Objects.equals(this.epoch, other.epoch) && this.revision == other.revision && java.util.Objects.equals(this.senderId, other.senderId) && java.util.Objects.equals(this.senderDeviceId, other.senderDeviceId) && java.util.Objects.equals(this.expiry, other.expiry) && this.expiresAt == other.expiresAt && java.util.Objects.equals(this.ciphertext, other.ciphertext) && java.util.Objects.equals(this.mediaId, other.mediaId);
}

public long expiresAt() {
return this.expiresAt;
}

public app.jalrera.crypto.ChatEnvelope.Expiry expiry() {
return this.expiry;
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// The seed is Long.hashCode(revision)*31 with expiresAt folded in by mixLongHash. id, groupId,
// epoch, senderId and senderDeviceId are then mixed in, innermost first.
int hash = PlainRecordBase.mixHash(
      this.senderDeviceId,
      PlainRecordBase.mixHash(
            this.senderId,
            PlainRecordBase.mixHash(
                  this.epoch,
                  PlainRecordBase.mixHash(
                        this.groupId,
                        PlainRecordBase.mixHash(
                              this.id,
                              kotlin.collections.RecordHashSteps.mixLongHash(Long.hashCode(this.revision) * 31, 31, this.expiresAt),
                              31), 31), 31), 31), 31);
// expiry, ciphertext and mediaId are added one by one, with a multiply by 31 after each of the
// first two. If expiry hashes to 0 and the chain above gives 1, withExpiry is 31; a ciphertext
// hash of 0 then makes 961, and mediaId's hash is added without a multiplier.
int withExpiry = (java.util.Objects.hashCode(this.expiry) + hash) * 31;
int withCiphertext = (java.util.Objects.hashCode(this.ciphertext) + withExpiry) * 31;
return java.util.Objects.hashCode(this.mediaId) + withCiphertext;
}

public java.util.UUID id() {
return this.id;
}

public java.util.UUID mediaId() {
return this.mediaId;
}

public long revision() {
return this.revision;
}

public java.util.UUID senderDeviceId() {
return this.senderDeviceId;
}

public java.util.UUID senderId() {
return this.senderId;
}

@Override
public final String toString() {
// ciphertext prints as the array object's default text.
java.lang.Object[] values = {this.id, this.groupId, this.epoch, Long.valueOf(this.revision), this.senderId, this.senderDeviceId, this.expiry, Long.valueOf(this.expiresAt), this.ciphertext, this.mediaId};
String[] names;
if ("id;groupId;epoch;revision;senderId;senderDeviceId;expiry;expiresAt;ciphertext;mediaId".length() == 0) {
names = new String[0];
} else {
names = "id;groupId;epoch;revision;senderId;senderDeviceId;expiry;expiresAt;ciphertext;mediaId".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Message.class, builder, "[");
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

/**
 * Ties a Send to one group. Send itself has no group id, so this pair is what links a Send to a
 * group.
 */
static final class Outbox extends PlainRecordBase {
private final java.util.UUID groupId;
private final Send message;

public Outbox(java.util.UUID groupId, Send message) {
this.groupId = groupId;
this.message = message;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Outbox)) {
return false;
}
Outbox other = (Outbox) o;
return java.util.Objects.equals(this.groupId, other.groupId) && java.util.Objects.equals(this.message, other.message);
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// message hash plus groupId hash*31; a Send with hash 4 in group hash 1 gives 35.
return java.util.Objects.hashCode(this.message)
      + java.util.Objects.hashCode(this.groupId) * 31;
}

public Send message() {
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
PlainRecordBase.appendClassName(Outbox.class, builder, "[");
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

/**
 * Pairs a recipient Member with a kind string and a marker string.
 */
static final class Planned extends PlainRecordBase {
private final Member recipient;
private final java.lang.String kind;
private final java.lang.String marker;

// Accessor constructor; the last argument is ignored.
public Planned(Member recipient, java.lang.String kind, java.lang.String marker, int ignored) {
this(recipient, kind, marker);
}

/**
 * Sets all three fields. Being private, it is reached from outside only through the four-argument
 * constructor above.
 */
private Planned(Member recipient, java.lang.String kind, java.lang.String marker) {
this.recipient = recipient;
this.kind = kind;
this.marker = marker;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Planned)) {
return false;
}
Planned other = (Planned) o;
return java.util.Objects.equals(this.recipient, other.recipient) && java.util.Objects.equals(this.kind, other.kind) && java.util.Objects.equals(this.marker, other.marker);
}

@Override
public final int hashCode() {
// marker's hash is added to mixHashLast of recipient hash*31 and kind. A null recipient makes that
// seed 0.
return java.util.Objects.hashCode(this.marker)
      + PlainRecordBase.mixHashLast(
            java.util.Objects.hashCode(this.recipient) * 31,
            31, this.kind);
}

public java.lang.String kind() {
return this.kind;
}

public java.lang.String marker() {
return this.marker;
}

public Member recipient() {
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
PlainRecordBase.appendClassName(Planned.class, builder, "[");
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

/**
 * Couples a ControlSend packet with a group id and a marker string. The group id has to live here
 * because ControlSend carries none.
 */
static final class QueuedControl extends PlainRecordBase {
private final java.util.UUID groupId;
private final java.lang.String marker;
private final ControlSend packet;

public QueuedControl(java.util.UUID groupId, java.lang.String marker, ControlSend packet) {
this.groupId = groupId;
this.marker = marker;
this.packet = packet;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof QueuedControl)) {
return false;
}
QueuedControl other = (QueuedControl) o;
return java.util.Objects.equals(this.groupId, other.groupId) && java.util.Objects.equals(this.marker, other.marker) && java.util.Objects.equals(this.packet, other.packet);
}

public java.util.UUID groupId() {
return this.groupId;
}

@Override
public final int hashCode() {
// packet hash plus mixHashLast of groupId hash*31 and marker, so the packet's own hash, and with
// it every ControlSend field, feeds this value.
return java.util.Objects.hashCode(this.packet)
      + PlainRecordBase.mixHashLast(
            java.util.Objects.hashCode(this.groupId) * 31,
            31, this.marker);
}

public java.lang.String marker() {
return this.marker;
}

public ControlSend packet() {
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
PlainRecordBase.appendClassName(QueuedControl.class, builder, "[");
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

/**
 * Message content with id, epoch, revision, a ChatEnvelope.Expiry next to an absolute expiresAt,
 * ciphertext, a media id and raw media bytes. Unlike Message it has no group or sender fields;
 * Outbox adds the group.
 */
static final class Send extends PlainRecordBase {
private final java.util.UUID id;
private final java.util.UUID epoch;
private final long revision;
private final app.jalrera.crypto.ChatEnvelope.Expiry expiry;
private final long expiresAt;
private final byte[] ciphertext;
private final java.util.UUID mediaId;
private final byte[] media;

/**
 * ciphertext and media are both byte arrays, and id, epoch and mediaId are all UUIDs, so a
 * positional swap within either set compiles silently.
 */
public Send(java.util.UUID id, java.util.UUID epoch, long revision, app.jalrera.crypto.ChatEnvelope.Expiry expiry, long expiresAt, byte[] ciphertext, java.util.UUID mediaId, byte[] media) {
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
if (!(o instanceof Send)) {
return false;
}
Send other = (Send) o;
return java.util.Objects.equals(this.id, other.id) && java.util.Objects.equals(this.epoch, other.epoch) && this.revision == other.revision && java.util.Objects.equals(this.expiry, other.expiry) && this.expiresAt == other.expiresAt && java.util.Objects.equals(this.ciphertext, other.ciphertext) && java.util.Objects.equals(this.mediaId, other.mediaId) && java.util.Objects.equals(this.media, other.media);
}

public long expiresAt() {
return this.expiresAt;
}

public app.jalrera.crypto.ChatEnvelope.Expiry expiry() {
return this.expiry;
}

@Override
public final int hashCode() {
// The seed is Long.hashCode(revision)*31 with expiresAt folded in, then id and epoch are mixed in.
int hash = PlainRecordBase.mixHash(
      this.epoch,
      PlainRecordBase.mixHash(
            this.id,
            kotlin.collections.RecordHashSteps.mixLongHash(Long.hashCode(this.revision) * 31, 31, this.expiresAt),
            31),
      31);
// expiry's hash is added and the sum multiplied by 31. Then ciphertext's hash is added and
// multiplied by 31 before mediaId is mixed in, and media's hash is added last.
int withExpiry = (java.util.Objects.hashCode(this.expiry) + hash) * 31;
int withMediaId = PlainRecordBase.mixHash(this.mediaId, (java.util.Objects.hashCode(this.ciphertext) + withExpiry) * 31, 31);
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
// Both ciphertext and media print as array objects, so this text never contains their bytes.
java.lang.Object[] values = {this.id, this.epoch, Long.valueOf(this.revision), this.expiry, Long.valueOf(this.expiresAt), this.ciphertext, this.mediaId, this.media};
String[] names;
if ("id;epoch;revision;expiry;expiresAt;ciphertext;mediaId;media".length() == 0) {
names = new String[0];
} else {
names = "id;epoch;revision;expiry;expiresAt;ciphertext;mediaId;media".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Send.class, builder, "[");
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

/**
 * A group's state at one revision: id, owner, revision, epoch, a closed flag and the full member
 * list, kept unfiltered. active() and roster() derive their own filtered lists from it.
 */
static final class Snapshot extends PlainRecordBase {
private final java.util.UUID id;
private final java.util.UUID ownerId;
private final long revision;
private final java.util.UUID epoch;
private final boolean closed;
private final java.util.List<Member> members;

public Snapshot(java.util.UUID id, java.util.UUID ownerId, long revision, java.util.UUID epoch, boolean closed, java.util.List<Member> members) {
this.id = id;
this.ownerId = ownerId;
this.revision = revision;
this.epoch = epoch;
this.closed = closed;
this.members = members;
}

public java.util.List<Member> active() {
// Builds a new list on each call from members kept by ValuePredicate(4). Stream.toList returns an
// unmodifiable list, and members itself is not touched.
return this.members.stream().filter(new ValuePredicate(4)).toList();
}

public boolean closed() {
return this.closed;
}

public java.util.UUID epoch() {
return this.epoch;
}

@Override
public final boolean equals(java.lang.Object o) {
if (!(o instanceof Snapshot)) {
return false;
}
Snapshot other = (Snapshot) o;
return java.util.Objects.equals(this.id, other.id) && java.util.Objects.equals(this.ownerId, other.ownerId) && this.revision == other.revision && java.util.Objects.equals(this.epoch, other.epoch) && this.closed == other.closed && java.util.Objects.equals(this.members, other.members);
}

@Override
public final int hashCode() {
// The seed is Boolean.hashCode(closed)*31 with revision folded in by mixLongHash, then id, ownerId
// and epoch are mixed in. members' List.hashCode is added last, so it depends on every Member's
// hash.
int hash = PlainRecordBase.mixHash(
      this.epoch,
      PlainRecordBase.mixHash(
            this.ownerId,
            PlainRecordBase.mixHash(
                  this.id,
                  kotlin.collections.RecordHashSteps.mixLongHash(Boolean.hashCode(this.closed) * 31, 31, this.revision),
                  31), 31), 31);
return java.util.Objects.hashCode(this.members) + hash;
}

public java.util.UUID id() {
return this.id;
}

public Member member(java.util.UUID userId) {
// Linear scan that returns the first member whose userId equals the argument, so with duplicate
// user ids the earlier entry wins. When nothing matches, including a null argument, it throws the
// SecurityException that ConfigSupplier(0) supplies. It calls userId() on each member, so a member
// with a null user id throws NullPointerException first.
return this.members.stream().filter(member -> member.userId().equals(userId)).findFirst().orElseThrow((java.util.function.Supplier<SecurityException>) new ConfigSupplier(0));
}

public java.util.List<Member> members() {
// The stored list as it is, including members in any state.
return this.members;
}

public java.util.UUID ownerId() {
return this.ownerId;
}

public long revision() {
return this.revision;
}

public app.jalrera.crypto.GroupRoster roster() {
// Passes id, ownerId, epoch and revision to GroupRoster in that order, which differs from this
// class's field order. It adds the members kept by ValuePredicate(3) and mapped by ValueMapper(9),
// building a new roster and list on each call.
return new app.jalrera.crypto.GroupRoster(this.id, this.ownerId, this.epoch, this.revision, this.members.stream().filter(new ValuePredicate(3)).map(new ValueMapper(9)).toList());
}

@Override
public final String toString() {
java.lang.Object[] values = {this.id, this.ownerId, Long.valueOf(this.revision), this.epoch, Boolean.valueOf(this.closed), this.members};
String[] names;
if ("id;ownerId;revision;epoch;closed;members".length() == 0) {
names = new String[0];
} else {
names = "id;ownerId;revision;epoch;closed;members".split(";");
}
java.lang.StringBuilder builder = new java.lang.StringBuilder();
PlainRecordBase.appendClassName(Snapshot.class, builder, "[");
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

static boolean isRosterActive(Member member) {
// Case-sensitive match on the state string; a null state throws NullPointerException.
// isActiveMember below runs the same test.
return member.state().equals("ACTIVE");
}

static boolean isActiveMember(Member member) {
return member.state().equals("ACTIVE");
}

/**
 * Same test as the lambda in member(), with the member's userId on the calling side. A null userId
 * on the member throws, while a null argument simply gives false.
 */
static boolean isMemberWithId(java.util.UUID userId, Member member) {
return member.userId().equals(userId);
}

static SecurityException missingMemberError() {
// Creates the exception without throwing it, so the caller decides whether to throw it.
return new SecurityException("Group member is missing");
}
}

/**
 * Counts for one id: three ints named recipients, delivered and read, an expiry time and a state
 * string.
 */
static final class Status extends PlainRecordBase {
private final java.util.UUID id;
private final long expiresAt;
private final int recipients;
private final int delivered;
private final int read;
private final java.lang.String state;

public Status(java.util.UUID id, long expiresAt, int recipients, int delivered, int read, java.lang.String state) {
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
if (!(o instanceof Status)) {
return false;
}
Status other = (Status) o;
// The four scalar fields are compared before id and state, so most mismatches end before any
// object comparison.
return this.recipients == other.recipients && this.delivered == other.delivered && this.read == other.read && this.expiresAt == other.expiresAt && java.util.Objects.equals(this.id, other.id) && java.util.Objects.equals(this.state, other.state);
}

public long expiresAt() {
return this.expiresAt;
}

@Override
public final int hashCode() {
// The seed is ((recipients*31 + delivered)*31 + read)*31. For 3, 2 and 1: 95, then 2945, then
// 2946, then 91326. expiresAt is folded in by mixLongHash, id by mixHash, and state's hash is
// added last.
return java.util.Objects.hashCode(this.state)
      + PlainRecordBase.mixHash(
            this.id,
            kotlin.collections.RecordHashSteps.mixLongHash(((this.recipients * 31 + this.delivered) * 31 + this.read) * 31, 31, this.expiresAt),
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
PlainRecordBase.appendClassName(Status.class, builder, "[");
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
}
