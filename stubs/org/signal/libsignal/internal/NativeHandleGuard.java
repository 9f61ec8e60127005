// Stands in for libsignal's NativeHandleGuard; libsignal is native code and not served for this build. Only
// the library-glue files name it, as a type.
package org.signal.libsignal.internal;

public final class NativeHandleGuard {
}
