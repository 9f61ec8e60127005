// Stands in for libsignal's GroupSessionBuilder; libsignal is native code and not served for this build. Only
// the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.protocol.groups;

import java.util.UUID;

import org.signal.libsignal.internal.NativeHandleGuard;

public final class GroupSessionBuilder {
    public static long a(GroupSessionBuilder builder, NativeHandleGuard sender, UUID distributionId) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void b(GroupSessionBuilder builder, NativeHandleGuard sender, NativeHandleGuard message) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
