// Stands in for libsignal's AuthCredentialPresentation, a native (Rust) library not served for this build; only the
// library-glue files name it, as a type.
package org.signal.libsignal.zkgroup.auth;

public final class AuthCredentialPresentation {
}
