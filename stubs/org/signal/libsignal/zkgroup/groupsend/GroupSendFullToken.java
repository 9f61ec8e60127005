// Stands in for libsignal's GroupSendFullToken, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.groupsend;

import java.time.Instant;
import java.util.Collection;

public final class GroupSendFullToken {
    public static void b(GroupSendFullToken token, Collection userIds, Instant now, GroupSendDerivedKeyPair keyPair) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
