package app.jalrera.android;

import java.util.ArrayList;
import java.util.List;

/** Emoji categories of the picker (EmojiUtils.CATEGORIES). */
public final class Emoji {
    private Emoji() {}

    /**
     * A tab: its icon, its name, code point ranges as pairs (first, last) and extra sequences
     * appended after the ranges.
     */
    public record Category(String icon, String name, int[] ranges, String[] extras) {
        public Iterable<String> all() {
            List<String> out = new ArrayList<>();
            for (int i = 0; i + 1 < ranges.length; i += 2)
                for (int cp = ranges[i]; cp <= ranges[i + 1]; cp++) out.add(new String(Character.toChars(cp)));
            if (extras != null) out.addAll(List.of(extras));
            return out;
        }
    }
}
