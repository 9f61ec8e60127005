/*
 * Maps typed text emoticons to emoji. A static block fills one shared alias-to-emoji map when the
 * class loads. find checks whether a short span of an Editable, minus trailing punctuation, is
 * exactly one of those aliases and reports where it ends. Several aliases can share one emoji.
 */
package app.jalrera.android;

import android.text.Editable;

import java.util.HashMap;

public abstract class EmoticonTable {
    /**
     * Keys are alias strings and values are emoji strings; the map is raw, so find casts what it
     * gets back.
     */
    public static final HashMap EMOTICONS;

    static {
        int[] codePoints;
        EMOTICONS = new HashMap();
        codePoints = new int[] { 0x1f642 };
        register(new String(codePoints, 0, 1), ":)", ":-)", "=)");
        codePoints = new int[] { 0x1f604 };
        register(new String(codePoints, 0, 1), ":D", ":d", ":-D", ":-d", "=D");
        codePoints = new int[] { 0x1f606 };
        register(new String(codePoints, 0, 1), "xD", "XD");
        codePoints = new int[] { 0x1f602 };
        register(new String(codePoints, 0, 1), ":'D", ":\u2019D");
        codePoints = new int[] { 0x1f641 };
        register(new String(codePoints, 0, 1), ":(", ":-(", "=(");
        codePoints = new int[] { 0x1f622 };
        register(new String(codePoints, 0, 1), ":'(", ":\u2019(", ":'-(");
        codePoints = new int[] { 0x1f609 };
        register(new String(codePoints, 0, 1), ";)", ";-)");
        codePoints = new int[] { 0x1f61b };
        register(new String(codePoints, 0, 1), ":P", ":p", ":-P", ":-p");
        codePoints = new int[] { 0x1f61c };
        register(new String(codePoints, 0, 1), ";P", ";p");
        codePoints = new int[] { 0x1f62e };
        register(new String(codePoints, 0, 1), ":O", ":o", ":-O", ":-o");
        codePoints = new int[] { 0x1f618 };
        register(new String(codePoints, 0, 1), ":*", ":-*");
        // This emoji is built from two code points, so the count passed to String is 2 instead of
        // 1.
        codePoints = new int[] { 10084, 65039 };
        register(new String(codePoints, 0, 2), "<3");
        codePoints = new int[] { 0x1f494 };
        register(new String(codePoints, 0, 1), "</3");
        codePoints = new int[] { 0x1f615 };
        register(new String(codePoints, 0, 1), ":/", ":-/", ":\\", ":-\\");
        codePoints = new int[] { 0x1f610 };
        register(new String(codePoints, 0, 1), ":|", ":-|");
        codePoints = new int[] { 0x1f60a };
        register(new String(codePoints, 0, 1), "^_^");
        codePoints = new int[] { 0x1f611 };
        register(new String(codePoints, 0, 1), "-_-");
        codePoints = new int[] { 0x1f62d };
        register(new String(codePoints, 0, 1), "T_T");
    }

    /**
     * Puts each alias under the same emoji; registering an alias that already exists replaces its
     * earlier emoji.
     */
    public static void register(String emoji, String... aliases) {
        int count = aliases.length;
        int index = 0;
        while (index < count) {
            String alias = aliases[index];
            EMOTICONS.put(alias, emoji);
            ++index;
        }
    }

    /**
     * Returns the span and emoji when the characters from start to end match an alias, else null.
     * A span longer than 12 characters is rejected at once, and after trimming, fewer than 2
     * characters never match. For example ":)!" trims to ":)" and the result ends one character
     * before the given end.
     */
    public static Emoticons.Found find(Editable editable, int start, int end) {
        if (end - start <= 12) {
            // ignore trailing punctuation after the emoticon
            for (; end > start && ".,!?".indexOf(editable.charAt(end - 1)) >= 0; --end) {
            }
            if (end - start >= 2) {
                String emoji = editable.subSequence(start, end).toString();
                if ((emoji = (String)EMOTICONS.get(emoji)) != null) {
                    return new Emoticons.Found(start, end, emoji);
                }
            }
        }
        return null;
    }

    /**
     * Counts the no-break space as a separator too, because Character.isWhitespace does not.
     */
    public static boolean isSpaceChar(char c) {
        return Character.isWhitespace(c) || c == '\u00a0';
    }
}
