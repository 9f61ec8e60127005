// Stands in for libsignal's ReceiptCredentialPresentation; libsignal is native code and not served for this
// build. Only the library-glue files name it, as a type.
package org.signal.libsignal.zkgroup.receipts;

public final class ReceiptCredentialPresentation {
}
