/*
 * Unchecked SecurityException subtype with no members beyond what it inherits.
 */
package app.jalrera.android;

public final class AccessDeniedException extends SecurityException {
}
