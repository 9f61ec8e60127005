/*
 * Exception type for chat failures, passing only its message to AppSecurityException.
 */
package app.jalrera.android;

public final class ChatError extends AppSecurityException {
    public ChatError(String message) {
        super(message);
    }
}
