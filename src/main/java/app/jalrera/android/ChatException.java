/*
 * Checked exception that carries only the given message text.
 */
package app.jalrera.android;

public final class ChatException extends Exception {
    public ChatException(String message) {
        super(message);
    }
}
