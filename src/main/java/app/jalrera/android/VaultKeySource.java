/*
 * Declares no methods, so any class can implement it purely as a type marker.
 */
package app.jalrera.android;

public interface VaultKeySource {}
