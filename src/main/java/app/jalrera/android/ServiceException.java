/*
 * An AppSecurityException subtype built from a single message string.
 */
package app.jalrera.android;

public final class ServiceException extends AppSecurityException {
    public ServiceException(String message) {
        super(message);
    }
}
