/*
 * Unchecked SecurityException subtype with no members of its own.
 */
package app.jalrera.android;

public final class SecurityGuardException extends SecurityException {

}
