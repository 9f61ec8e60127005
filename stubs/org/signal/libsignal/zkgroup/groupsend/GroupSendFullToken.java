// Stands in for libsignal's GroupSendFullToken; libsignal is native code and not served for this build. Only
// the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.groupsend;

import java.time.Instant;
import java.util.Collection;

public final class GroupSendFullToken {
    public static void b(GroupSendFullToken token, Collection userIds, Instant now,
            GroupSendDerivedKeyPair keyPair) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
