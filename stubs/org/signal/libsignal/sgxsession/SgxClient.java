// Stands in for libsignal's SgxClient, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.sgxsession;

public final class SgxClient {
    public static Object a(SgxClient client) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
