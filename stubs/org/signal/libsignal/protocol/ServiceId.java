// Stands in for libsignal's ServiceId (account and phone-number identifiers); only the library-glue files
// name it, as a type.
package org.signal.libsignal.protocol;

public abstract class ServiceId {
    public static final class Aci extends ServiceId {
    }

    public static final class Pni extends ServiceId {
    }
}
