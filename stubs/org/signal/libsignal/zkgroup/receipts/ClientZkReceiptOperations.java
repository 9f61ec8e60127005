// Stands in for libsignal's ClientZkReceiptOperations; libsignal is native code and not served for this
// build. Only the library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.receipts;

public final class ClientZkReceiptOperations {
    public static Object a(ClientZkReceiptOperations operations, ReceiptCredentialRequestContext context,
            ReceiptCredentialResponse response) {
        throw new UnsupportedOperationException("native libsignal");
    }

    public static Object d(ReceiptCredentialRequestContext context, ReceiptCredentialResponse response,
            long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
