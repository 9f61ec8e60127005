/*
 * Distinct IOException type that carries only a message, so catch blocks can handle it separately.
 */
package app.jalrera.android;

import java.io.IOException;

public final class NetworkIOException extends IOException {
    public NetworkIOException(String message) {
        super(message);
    }
}
