/*
 * Three build channels; the values carry no fields or methods here.
 */
package app.jalrera.android;

public enum BuildChannel {
    ALL,
    PLAY,
    DIRECT
}
