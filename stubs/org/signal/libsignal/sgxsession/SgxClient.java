// Stands in for libsignal's SgxClient; libsignal is native code and not served for this build. Only the
// library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.sgxsession;

public final class SgxClient {
    public static Object a(SgxClient client) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
