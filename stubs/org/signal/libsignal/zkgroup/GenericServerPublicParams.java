// Stands in for libsignal's GenericServerPublicParams; libsignal is native code and not served for this
// build. Only the library-glue files name it, as a type.
package org.signal.libsignal.zkgroup;

public final class GenericServerPublicParams {
}
