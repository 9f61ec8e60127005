package app.jalrera.android;

/** A failure whose message is written for the user and shown as it is. */
public final class UserMessageException extends RuntimeException {
    public UserMessageException(String message) {
        super(message);
    }
}
