// Stands in for libsignal's Username, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.usernames;

public final class Username {
    public static final class UsernameLink {
    }

    public static Object b(UsernameLink link) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
