package app.jalrera.android;

/** Results of the emoticon table. */
public final class Emoticons {
    private Emoticons() {}

    /** A typed face found at [start, end) and the emoji that replaces it. */
    public record Found(int start, int end, String emoji) {}
}
