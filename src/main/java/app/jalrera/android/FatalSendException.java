package app.jalrera.android;

/** A send that must not be retried: the relay refused it for good. */
public final class FatalSendException extends RuntimeException {
    public FatalSendException(String message) {
        super(message);
    }
}
