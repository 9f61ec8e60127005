// Stands in for libsignal's ClientZkReceiptOperations, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.zkgroup.receipts;

public final class ClientZkReceiptOperations {
    public static Object a(ClientZkReceiptOperations operations, ReceiptCredentialRequestContext context, ReceiptCredentialResponse response) {
        throw new UnsupportedOperationException("native libsignal");
    }
    public static Object d(ReceiptCredentialRequestContext context, ReceiptCredentialResponse response, long handle) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
