package app.jalrera.android;

/** Security failure raised by the application. */
public class AppSecurityException extends SecurityException
{
    /**
     * Unchecked like its parent, so callers need not declare it.
     */
    public AppSecurityException(String message) { super(message); }
}
