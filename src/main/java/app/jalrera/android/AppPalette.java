/*
 * Holds the app's two fixed colour sets, light and dark, built as packed ARGB ints. Most values
 * come from the rgb helper, which forces full opacity.
 */
package app.jalrera.android;

public abstract class AppPalette {
    /**
     * Opaque ARGB colour from 8-bit red, green and blue channels.
     */
    public static int rgb(int red, int green, int blue) {
        // Channels are not masked, so each must be 0 to 255, or it spills into the next channel.
        // Shifts bind tighter than |, so rgb(20, 108, 88) gives 0xFF000000 | 0x140000 | 0x6C00 |
        // 0x58 = 0xFF146C58.
        return 0xFF000000 | red << 16 | green << 8 | blue;
    }

    /**
     * Arguments are positional and must follow the order of Palette.Colors' constructor, and the
     * leading false marks the light set. The one raw hex literal carries partial alpha, which rgb
     * cannot produce because it always sets alpha to 0xFF.
     */
    public static final Palette.Colors lightColors = new Palette.Colors(
            false,
            rgb(24, 39, 36),
            rgb(103, 117, 111),
            rgb(245, 248, 246),
            rgb(255, 255, 255),
            rgb(226, 232, 228),
            rgb(226, 232, 228),
            0x14146C58,
            rgb(20, 108, 88),
            rgb(20, 108, 88),
            rgb(221, 241, 233),
            rgb(53, 92, 190),
            rgb(232, 237, 250),
            rgb(166, 63, 80),
            rgb(252, 238, 240),
            rgb(137, 107, 25),
            rgb(247, 239, 214),
            rgb(103, 117, 111),
            rgb(53, 92, 190),
            rgb(166, 63, 80),
            rgb(137, 107, 25),
            rgb(221, 232, 226),
            rgb(205, 228, 218),
            rgb(238, 243, 240),
            rgb(64, 82, 76)
    );

    /**
     * Uses the same argument order as lightColors. The leading true marks the dark set, and its
     * raw hex literal is likewise partly transparent.
     */
    public static final Palette.Colors darkColors = new Palette.Colors(
            true,
            rgb(230, 239, 235),
            rgb(163, 179, 172),
            rgb(14, 21, 19),
            rgb(24, 34, 31),
            rgb(43, 58, 53),
            rgb(70, 86, 79),
            0x1FFFFFFF,
            rgb(27, 122, 99),
            rgb(79, 195, 161),
            rgb(26, 66, 53),
            rgb(146, 170, 242),
            rgb(31, 43, 77),
            rgb(240, 140, 155),
            rgb(60, 30, 38),
            rgb(221, 185, 90),
            rgb(58, 49, 20),
            rgb(94, 110, 103),
            // These three reuse the light palette's values.
            rgb(53, 92, 190),
            rgb(166, 63, 80),
            rgb(137, 107, 25),
            rgb(27, 40, 36),
            rgb(18, 48, 39),
            rgb(17, 26, 23),
            rgb(190, 204, 198)
    );
}
