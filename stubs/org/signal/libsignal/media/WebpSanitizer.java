// Stands in for libsignal's WebpSanitizer, a native (Rust) library not served for this build; only the
// library-glue files name it, so its members are plain and refuse to run.
package org.signal.libsignal.media;

import java.io.InputStream;

public final class WebpSanitizer {
    public static void a(InputStream input) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
