// Stands in for libsignal's ServerZkReceiptOperations; libsignal is native code and not served for this
// build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.receipts;

public final class ServerZkReceiptOperations {
    public static void a(ReceiptCredentialPresentation presentation, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static void c(ServerZkReceiptOperations operations, ReceiptCredentialPresentation presentation) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
