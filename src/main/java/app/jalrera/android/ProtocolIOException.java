/*
 * Separate IOException type that carries only a message, letting callers tell this failure apart
 * from other I/O errors.
 */
package app.jalrera.android;

import java.io.IOException;

public final class ProtocolIOException extends IOException {
    public ProtocolIOException(String message) {
        super(message);
    }
}
