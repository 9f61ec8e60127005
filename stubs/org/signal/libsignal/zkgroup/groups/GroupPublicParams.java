// Stands in for libsignal's GroupPublicParams, a native (Rust) library not served for this build; only the
// library-glue files name it, as a type.
package org.signal.libsignal.zkgroup.groups;

public final class GroupPublicParams {
}
