/*
 * Declares the record that holds one palette's colour values, and a shared accent colour that
 * other code reads.
 */
package app.jalrera.android;

/** The app's colour slots (AppPalette.lightColors / darkColors) and the accent in use. */
public final class Palette {
    private Palette() {}

    /**
     * Set once from the light palette when the class loads; as a mutable static, it then holds
     * whatever was last assigned.
     */
    public static int accent = AppPalette.lightColors.accent();

    public record Colors(boolean dark, int text, int muted, int background, int surface, int border,
            int divider, int ripple, int button, int accent, int accentSoft, int info, int infoSoft,
            int danger, int dangerSoft, int warning, int warningSoft, int icon, int avatarBlue,
            int avatarRed, int avatarAmber, int bar, int highlight, int panel, int strong) {}
}
