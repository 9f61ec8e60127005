// Stands in for libsignal's WebpSanitizer; libsignal is native code and not served for this build. Only the
// library-glue files call it, so its members are plain and refuse to run.
package org.signal.libsignal.media;

import java.io.InputStream;

public final class WebpSanitizer {
    public static void a(InputStream input) {
        throw new UnsupportedOperationException("native libsignal");
    }
}
