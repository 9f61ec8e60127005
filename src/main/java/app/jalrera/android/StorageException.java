package app.jalrera.android;

/** The vault could not keep what a step had to store; the step is not finished. */
public final class StorageException extends RuntimeException {
    public StorageException(String message) {
        super(message);
    }
}
