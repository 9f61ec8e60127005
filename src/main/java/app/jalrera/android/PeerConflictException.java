package app.jalrera.android;

/** A contact is already stored with another identity than the one being added. */
public final class PeerConflictException extends Exception {
    public PeerConflictException(String message) {
        super(message);
    }
}
