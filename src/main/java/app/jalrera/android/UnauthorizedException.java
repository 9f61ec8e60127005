/*
 * Adds no members to SecurityException; SessionStateUpdate treats it as a fatal push error.
 */
package app.jalrera.android;

public final class UnauthorizedException extends SecurityException {
}
