// Stands in for libsignal's GroupSendEndorsementsResponse; libsignal is native code and not served for this
// build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.groupsend;

import java.time.Instant;
import java.util.Collection;
import java.util.List;

import org.signal.libsignal.zkgroup.groups.UuidCiphertext;

public final class GroupSendEndorsementsResponse {
    public static Object a(Collection members, GroupSendDerivedKeyPair keyPair, byte[] randomness) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object e(GroupSendEndorsementsResponse response, List members, UuidCiphertext localUser,
            Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
