package app.jalrera.android;

/** What MessageWordsCache holds per message: its sealed record and its words, for a while. */
final class MessageWords {
    private MessageWords() {
    }

    /** The words of one message; weight is what they cost the cache (two bytes a character). */
    record Words(String[] words) {
        int weight() {
            int weight = 0;
            for (String word : words) weight += 2 * word.length();
            return weight;
        }
    }

    /** A cached message: dropped when the message expires or its grace time ends, whichever is first. */
    record Held(byte[] record, long retainGraceUntil, Words words, int weight, long messageExpiry, int accesses) {
        long expiresAt() {
            return Math.min(retainGraceUntil, messageExpiry);
        }
    }
}
