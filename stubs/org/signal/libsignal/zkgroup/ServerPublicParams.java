// Stands in for libsignal's ServerPublicParams; libsignal is native code and not served for this build. Only
// the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup;

public final class ServerPublicParams {
    public static void f(ServerPublicParams params, byte[] message, NotarySignature signature) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void p(byte[] message, NotarySignature signature, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
