// Stands in for libsignal's GroupSendDerivedKeyPair, a native (Rust) library not served for this build; only the
// library-glue files name it, as a type.
package org.signal.libsignal.zkgroup.groupsend;

public final class GroupSendDerivedKeyPair {
}
