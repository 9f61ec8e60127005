package util;

/**
 * Stands in for an outlined helper that names a theme choice for the "theme" preference:
 * index 0 is "system", 1 "light" and 2 "dark".
 */
public final class ThemeKeys {
    private ThemeKeys() {
    }

    public static String themeKey(int themeIndex) {
        return switch (themeIndex) {
            case 1 -> "light";
            case 2 -> "dark";
            default -> "system";
        };
    }
}
