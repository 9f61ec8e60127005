/*
 * Builds emoji lists grouped into named categories and decides whether a short message is made
 * only of emoji. The range arrays are flat start/end pairs read by inRanges; countEmojis walks a
 * string's code points, accepting flag pairs, keycap sequences and emoji with their modifiers and
 * zero width joiner chains, and returns 0 at the first code point it cannot place. skipModifiers
 * is the step both parts of countEmojis share to move past variation selectors, skin tones and
 * tags. QUICK_REACTIONS and CATEGORIES are built once at class load from glyph, emojiGlyph and
 * flagEmojis.
 */
package app.jalrera.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class EmojiUtils {

    // Start/end pairs of code points that are shown as emoji by default.
    public static final int[] EMOJI_RANGES = {
            0x231A, 0x231B, 0x23E9, 0x23EC, 0x23F0, 0x23F0,
            0x23F3, 0x23F3, 0x25FD, 0x25FE, 0x2614, 0x2615,
            0x2648, 0x2653, 0x267F, 0x267F, 0x2693, 0x2693,
            0x26A1, 0x26A1, 0x26AA, 0x26AB, 0x26BD, 0x26BE,
            0x26C4, 0x26C5, 0x26CE, 0x26CE, 0x26D4, 0x26D4,
            0x26EA, 0x26EA, 0x26F2, 0x26F3, 0x26F5, 0x26F5,
            0x26FA, 0x26FA, 0x26FD, 0x26FD, 0x2705, 0x2705,
            0x270A, 0x270B, 0x2728, 0x2728, 0x274C, 0x274C,
            0x274E, 0x274E, 0x2753, 0x2755, 0x2757, 0x2757,
            0x2795, 0x2797, 0x27B0, 0x27B0, 0x27BF, 0x27BF,
            0x2B1B, 0x2B1C, 0x2B50, 0x2B50, 0x2B55, 0x2B55
    };

    // Start/end pairs of code points that count as emoji only when followed by U+FE0F.
    public static final int[] EMOJI_SYMBOL_RANGES = {
            0x00A9, 0x00AE, 0x203C, 0x2049, 0x2122, 0x2139,
            0x2194, 0x2199, 0x21A9, 0x21AA, 0x231A, 0x231B,
            0x2328, 0x2328, 0x23CF, 0x23CF, 0x23E9, 0x23F3,
            0x23F8, 0x23FA, 0x24C2, 0x24C2, 0x25AA, 0x25AB,
            0x25B6, 0x25B6, 0x25C0, 0x25C0, 0x25FB, 0x25FE,
            0x2600, 0x27BF, 0x2934, 0x2935, 0x2B05, 0x2B07,
            0x2B1B, 0x2B1C, 0x2B50, 0x2B50, 0x2B55, 0x2B55,
            0x3030, 0x3030, 0x303D, 0x303D, 0x3297, 0x3297,
            0x3299, 0x3299
    };

    /**
     * A single supplementary code point, so the string holds two UTF-16 chars, a surrogate pair.
     */
    public static final String DECORATIVE_SYMBOL = new String(Character.toChars(0x1F558));

    /**
     * U+2764 lies only in EMOJI_SYMBOL_RANGES, so emojiGlyph adds U+FE0F to make it render as emoji and
     * pass countEmojis; every other entry here uses glyph.
     */
    public static final List QUICK_REACTIONS = List.of(
            glyph(0x1F602), emojiGlyph(0x2764), glyph(0x1F44D), glyph(0x1F64F),
            glyph(0x1F62D), glyph(0x1F618), glyph(0x1F970), glyph(0x1F60A),
            glyph(0x1F525), glyph(0x1F389), glyph(0x1F60D), glyph(0x1F923),
            glyph(0x1F601), glyph(0x1F44F), glyph(0x1F4AF), glyph(0x1F60E),
            glyph(0x1F914), glyph(0x2728), glyph(0x1F4AA), glyph(0x1F64C)
    );

    public static final List CATEGORIES;

    static {
        // Extra strings use emojiGlyph when the code point is outside EMOJI_RANGES and glyph when it is
        // inside, so every entry shows as emoji; U+263A and U+2639 therefore need emojiGlyph.
        Emoji.Category smileysAndEmotion = new Emoji.Category(
                glyph(0x1F600),
                "Smileys",
                new int[]{
                        0x1F600, 0x1F644, 0x1F648, 0x1F64A, 0x1F910, 0x1F917, 0x1F920, 0x1F925,
                        0x1F927, 0x1F92F, 0x1F970, 0x1F97A, 0x1F9D0, 0x1F9D0, 0x1F47B, 0x1F47B,
                        0x1F47D, 0x1F47F, 0x1F916, 0x1F916, 0x1F4A9, 0x1F4A9
                },
                new String[]{
                        emojiGlyph(0x263A),
                        emojiGlyph(0x2639),
                }
        );

        Emoji.Category peopleAndBody = new Emoji.Category(
                glyph(0x1F44B),
                "People",
                new int[]{
                        0x1F446, 0x1F450, 0x1F64C, 0x1F64C, 0x1F64F, 0x1F64F, 0x1F645, 0x1F647,
                        0x1F64B, 0x1F64E, 0x1F918, 0x1F91F, 0x1F926, 0x1F926, 0x1F930, 0x1F939,
                        0x1F4AA, 0x1F4AA, 0x1F595, 0x1F596, 0x1F440, 0x1F445, 0x1F466, 0x1F478,
                        0x1F481, 0x1F487, 0x1F9B0, 0x1F9B9, 0x1F9D1, 0x1F9DF
                },
                new String[]{
                        emojiGlyph(0x270C),
                        emojiGlyph(0x261D),
                        glyph(0x270A),
                        glyph(0x270B),
                        emojiGlyph(0x270D),
                        emojiGlyph(0x1F590)
                }
        );

        Emoji.Category animalsAndNature = new Emoji.Category(
                glyph(0x1F436),
                "Animals and nature",
                new int[]{
                        0x1F400, 0x1F43F, 0x1F980, 0x1F9AE, 0x1F330, 0x1F344, 0x1F490, 0x1F490,
                        0x1F311, 0x1F31F, 0x1F320, 0x1F320, 0x1F308, 0x1F308, 0x1F30A, 0x1F30B
                },
                new String[]{
                        emojiGlyph(0x2600),
                        emojiGlyph(0x2601),
                        glyph(0x26A1),
                        emojiGlyph(0x2744),
                        glyph(0x2B50),
                        emojiGlyph(0x1F54A)
                }
        );

        Emoji.Category foodAndDrink = new Emoji.Category(
                glyph(0x1F354),
                "Food and drink",
                new int[]{
                        0x1F345, 0x1F37F, 0x1F950, 0x1F96F, 0x1F9C0, 0x1F9CB
                },
                new String[]{
                        glyph(0x2615)
                }
        );

        Emoji.Category activities = new Emoji.Category(
                glyph(0x26BD),
                "Activities",
                new int[]{
                        0x1F383, 0x1F3CA, 0x1F3D0, 0x1F3D3, 0x1F93A, 0x1F94F, 0x1F3AE, 0x1F3AF
                },
                new String[]{
                        glyph(0x26BD),
                        glyph(0x26BE),
                        glyph(0x26F3)
                }
        );

        Emoji.Category travelAndPlaces = new Emoji.Category(
                glyph(0x1F697),
                "Travel and places",
                new int[]{
                        0x1F680, 0x1F6C5, 0x1F30D, 0x1F310, 0x1F3E0, 0x1F3F0, 0x1F5FA, 0x1F5FF,
                        0x1F3D4, 0x1F3DF
                },
                new String[]{
                        glyph(0x26F2),
                        glyph(0x26FA),
                        glyph(0x26EA),
                        glyph(0x26F5),
                        emojiGlyph(0x2708)
                }
        );

        Emoji.Category objects = new Emoji.Category(
                glyph(0x1F4A1),
                "Objects",
                new int[]{
                        0x1F4A1, 0x1F4FD, 0x1F4FF, 0x1F4FF, 0x1F451, 0x1F465, 0x1F526, 0x1F52E,
                        0x1F9E0, 0x1F9FF, 0x1F489, 0x1F48A, 0x1F50B, 0x1F525, 0x1F3A7, 0x1F3A7
                },
                new String[]{
                        glyph(0x231A),
                        glyph(0x231B),
                        glyph(0x23F0),
                        glyph(0x23F3),
                        emojiGlyph(0x2709),
                        emojiGlyph(0x270F)
                }
        );

        Emoji.Category symbols = new Emoji.Category(
                emojiGlyph(0x2764),
                "Symbols",
                new int[]{
                        0x1F493, 0x1F49F, 0x1F90D, 0x1F90E, 0x1F5A4, 0x1F5A4, 0x1F4AF, 0x1F4AF,
                        0x1F4A2, 0x1F4A5, 0x1F4A4, 0x1F4A4, 0x1F525, 0x1F525, 0x1F51E, 0x1F51E,
                        0x1F500, 0x1F50A, 0x1F514, 0x1F514, 0x1F7E0, 0x1F7EB, 0x1F534, 0x1F53D,
                        0x2648, 0x2653
                },
                new String[]{
                        emojiGlyph(0x2764),
                        emojiGlyph(0x2763),
                        glyph(0x2705),
                        glyph(0x274C),
                        glyph(0x2728),
                        glyph(0x2757),
                        glyph(0x2753),
                        glyph(0x2755),
                        glyph(0x2754),
                        emojiGlyph(0x26A0),
                        emojiGlyph(0x267B),
                        glyph(0x2B55),
                        glyph(0x2795),
                        glyph(0x2796),
                        glyph(0x2797),
                        emojiGlyph(0x2714),
                        emojiGlyph(0x2716),
                        emojiGlyph(0x1F3F3)
                }
        );

        // No code point ranges are given; every entry comes from flagEmojis, with the listed flag
        // glyphs first and the country pairs after.
        Emoji.Category flags = new Emoji.Category(
                glyph(0x1F3C1),
                "Flags",
                new int[0],
                flagEmojis(
                        glyph(0x1F3C1),
                        glyph(0x1F6A9),
                        glyph(0x1F38C),
                        glyph(0x1F3F4),
                        emojiGlyph(0x1F3F3)
                )
        );

        CATEGORIES = List.of(
                smileysAndEmotion,
                peopleAndBody,
                animalsAndNature,
                foodAndDrink,
                activities,
                travelAndPlaces,
                objects,
                symbols,
                flags
        );
    }

    // Returns the index after the code point at index and any variation selector, skin tone or tag code points after it.
    public static int skipModifiers(int[] codePoints, int index) {
        // The code point at index itself is never checked; scanning starts at index + 1. Example:
        // for U+1F44D, U+1F3FD, U+FE0F, 'a' and index 0, the skin tone at 1 and the selector at 2
        // are passed and 3 is returned. If modifiers run to the end, codePoints.length is
        // returned.
        int next = index;
        while (++next < codePoints.length) {
            int codePoint = codePoints[next];
            // 65039 is U+FE0F, 127995 to 127999 are U+1F3FB to U+1F3FF, and 917536 to 917631 are
            // U+E0020 to U+E007F.
            if (codePoint != 65039
                    && (codePoint < 127995 || codePoint > 127999)
                    && (codePoint < 917536 || codePoint > 917631)) {
                return next;
            }
        }
        return next;
    }

    /**
     * Returns the given strings first, then one flag per country code in the fixed list below, in
     * list order.
     */
    private static String[] flagEmojis(String... additionalEmojis) {
        String[] countries = {
                "IN", "US", "GB", "CA", "AU", "DE", "FR", "IT", "ES",
                "PT", "NL", "BE", "CH", "AT", "SE", "NO", "DK", "FI",
                "IE", "PL", "UA", "RU", "TR", "GR", "IL", "SA", "AE",
                "QA", "EG", "ZA", "NG", "KE", "PK", "BD", "LK", "NP",
                "CN", "JP", "KR", "TH", "VN", "ID", "MY", "SG", "PH",
                "NZ", "BR", "AR", "MX", "CO", "CL", "PE"
        };

        ArrayList emojis = new ArrayList(additionalEmojis.length + countries.length);
        Collections.addAll(emojis, additionalEmojis);
        // Each country code letter maps to its regional indicator symbol.
        for (String country : countries) {
            // Adding 127397 maps 'A' (65) to U+1F1E6 (127462). Example: "IN" gives 73 + 127397 =
            // 127470 and 78 + 127397 = 127475, two regional indicators that together form one
            // flag. Only uppercase A to Z land in that block; a lowercase letter would land 32
            // higher, outside it.
            emojis.add(glyph(country.charAt(0) + 127397)
                    + glyph(country.charAt(1) + 127397));
        }
        return (String[]) emojis.toArray(new String[0]);
    }

    /**
     * Character.toChars throws IllegalArgumentException for a value that is not a valid code
     * point; a supplementary code point yields a two-char string.
     */
    public static String glyph(int codePoint) {
        return new String(Character.toChars(codePoint));
    }

    // Appends U+FE0F to request emoji presentation.
    public static String emojiGlyph(int codePoint) {
        return new String(Character.toChars(codePoint)) + "\ufe0f";
    }

    /**
     * Treats ranges as inclusive start/end pairs and scans them in order, so the array needs an
     * even length; the first matching pair returns true. Example: 0x2728 matches the pair 0x2728,
     * 0x2728 in EMOJI_RANGES.
     */
    public static boolean inRanges(int[] ranges, int codePoint) {
        for (int index = 0; index < ranges.length; index += 2) {
            if (codePoint >= ranges[index] && codePoint <= ranges[index + 1]) {
                return true;
            }
        }
        return false;
    }

    // Returns the number of emoji when the text is made of one to three emoji and whitespace only, else 0.
    public static int countEmojis(String text) {
        // length counts UTF-16 chars, not code points, so 80 chars may hold fewer than 80 code
        // points; null and empty text give 0.
        if (text == null || text.isEmpty() || text.length() > 80) {
            return 0;
        }

        int[] codePoints = text.codePoints().toArray();
        int count = 0;
        int index = 0;
        // Each pass either skips one whitespace code point or consumes one emoji sequence from
        // index up to next; a sequence it cannot read sets next back to index or returns 0
        // directly. Text of only whitespace leaves count at 0.
        while (index < codePoints.length) {
            if (Character.isWhitespace(codePoints[index])) {
                index++;
                continue;
            }

            int codePoint = codePoints[index];
            int next;
            // 127462 to 127487 are the regional indicators U+1F1E6 to U+1F1FF. A flag needs two in
            // a row; a lone one leaves next at index and the text is rejected. Example: 127482
            // then 127480 ("U", "S") moves next to index + 2.
            if (codePoint >= 127462 && codePoint <= 127487) {
                next = index + 1;
                int nextCodePoint;
                if (next < codePoints.length
                        && (nextCodePoint = codePoints[next]) >= 127462
                        && nextCodePoint <= 127487) {
                    next = index + 2;
                } else {
                    next = index;
                }
            } else if ((codePoint < 48 || codePoint > 57) && codePoint != 35 && codePoint != 42) {
                int[] emojiRanges = EMOJI_RANGES;
                int[] symbolRanges = EMOJI_SYMBOL_RANGES;
                // 126976 to 129791 is U+1F000 to U+1FAFF; a code point there other than a regional
                // indicator is accepted with no table lookup. Outside it, a code point in
                // EMOJI_RANGES is accepted bare, while one only in EMOJI_SYMBOL_RANGES must be
                // followed at once by U+FE0F. Example: U+00A9 alone returns 0, but U+00A9 U+FE0F
                // passes.
                if ((codePoint < 126976
                        || codePoint > 129791
                        || codePoint >= 127462 && codePoint <= 127487)
                        && !inRanges(emojiRanges, codePoint)) {
                    if (!inRanges(symbolRanges, codePoint)) {
                        return 0;
                    }
                    next = index + 1;
                    if (next >= codePoints.length || codePoints[next] != 65039) {
                        return 0;
                    }
                }

                // Recomputed from index, so the selector checked above is skipped along with any
                // skin tone or tags after it.
                next = skipModifiers(codePoints, index);
                // Follow zero width joiner sequences.
                while (next + 1 < codePoints.length && codePoints[next] == 8205) {
                    int nextCodePoint = codePoints[next + 1];
                    if ((nextCodePoint < 126976
                            || nextCodePoint > 129791
                            || nextCodePoint >= 127462 && nextCodePoint <= 127487)
                            && !inRanges(emojiRanges, nextCodePoint)
                            && !inRanges(symbolRanges, codePoints[next + 1])) {
                        // Breaking, or a joiner as the last code point, leaves next on the joiner;
                        // the outer loop then meets 8205, finds it in no table and returns 0.
                        // Example: U+1F468 U+200D U+1F4BB ends with next at 3 and counts as one
                        // emoji.
                        break;
                    }
                    next = skipModifiers(codePoints, next + 1);
                }
            } else {
                // A keycap is the base, an optional U+FE0F, then U+20E3 (8419). Example: '1'
                // U+FE0F U+20E3 moves next to index + 3, while a bare '#' or a digit with no
                // keycap mark sets next to index and rejects the text, so plain numbers never
                // count.
                next = index + 1;
                if (next < codePoints.length && codePoints[next] == 65039) {
                    next = index + 2;
                }

                if (next < codePoints.length && codePoints[next] == 8419) {
                    next++;
                } else {
                    next = index;
                }
            }

            // next == index marks a rejected sequence. count is raised before the test, so a
            // fourth emoji returns 0 rather than 3.
            if (next == index || ++count > 3) {
                return 0;
            }
            index = next;
        }
        return count;
    }
}
