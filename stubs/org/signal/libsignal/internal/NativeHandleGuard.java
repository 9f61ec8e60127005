// Stands in for libsignal's NativeHandleGuard, a native (Rust) library not served for this build; only the
// library-glue files name it, as a type.
package org.signal.libsignal.internal;

public final class NativeHandleGuard {
}
