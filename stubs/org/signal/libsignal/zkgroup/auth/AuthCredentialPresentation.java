// Stands in for libsignal's AuthCredentialPresentation; libsignal is native code and not served for this
// build. Only the library-glue files name it, as a type.
package org.signal.libsignal.zkgroup.auth;

public final class AuthCredentialPresentation {
}
