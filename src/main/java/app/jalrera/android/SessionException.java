package app.jalrera.android;

/** The session cannot send any more (closed, signed out or locked): a broadcast stops at it. */
public final class SessionException extends SecurityException {
    public SessionException(String message) {
        super(message);
    }
}
