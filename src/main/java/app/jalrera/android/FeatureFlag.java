/*
 * Lists features that can be switched off, each with a lookup key and the text that tells the user
 * the feature is turned off for now.
 */
package app.jalrera.android;

public enum FeatureFlag {
    IMAGES("images", "Sending images is turned off for now. Text messages still work."),
    PHOTOS("photos", "Opening photos is turned off for now."),
    GROUPS("groups", "Creating groups is turned off for now.");

    public final String key;
    public final String message;

    FeatureFlag(String key, String message) {
        this.key = key;
        this.message = message;
    }
}
