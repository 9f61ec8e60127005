// Stands in for libsignal's GroupSendEndorsementsResponse, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.groupsend;

import java.time.Instant;
import java.util.Collection;
import java.util.List;
import org.signal.libsignal.zkgroup.groups.UuidCiphertext;

public final class GroupSendEndorsementsResponse {
    public static Object a(Collection members, GroupSendDerivedKeyPair keyPair, byte[] randomness) {
        throw new UnsupportedOperationException("native libsignal");
    }
    public static Object e(GroupSendEndorsementsResponse response, List members, UuidCiphertext localUser, Instant now, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
