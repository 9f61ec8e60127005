package app.jalrera.android;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Least-recently-used memory of message words, keyed by message id and
 * bounded both in entries and in total weight.
 */
public final class MessageWordsCache {
    /** Entry cap. */
    public final int maxEntries;

    /** Weight cap across all held entries. */
    public final int maxWeight;

    // Access-ordered: every get or put moves its entry to the end, so the
    // head is always the least recently used message.
    public final LinkedHashMap<UUID, MessageWords.Held> entries
            = new LinkedHashMap<>(64, 0.75f, true);

    /**
     * Sum of weight() over all held entries. Every insert and removal must adjust it.
     */
    public int totalWeight;

    /**
     * Only discard increments this.
     */
    public long accessCount;

    public MessageWordsCache() {
        maxEntries = 320;
        maxWeight = 400_000;
    }

    /**
     * An entry whose expiry equals now is dropped. Removal goes through the iterator so the loop
     * stays valid.
     */
    public synchronized void evictExpired(long now) {
        for (Iterator<Map.Entry<UUID, MessageWords.Held>> it = entries.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<UUID, MessageWords.Held> entry = it.next();
            boolean expired;
            expired = entry.getValue().expiresAt() <= now;
            if (expired) {
                totalWeight -= entry.getValue().weight();
                it.remove();
            }
        }
    }

    /**
     * Store the words of one message, replacing any earlier entry for it,
     * then evict the least recently used entries until both caps hold
     * again. The entry just stored is kept when it is the only one left.
     */
    public synchronized void store(UUID id, byte[] record, long retainGraceUntil,
               MessageWords.Words words, long messageExpiry) {
        if (id == null || record == null) {
            throw new IllegalArgumentException(
                    "A message, its sealed record and its words are required");
        }
        // The old entry is removed first so its weight leaves the total and the new entry lands at
        // the tail.
        MessageWords.Held old = entries.remove(id);
        if (old != null) {
            totalWeight -= old.weight();
        }
        // Fixed overhead of 64 on top of the words' own weight.
        int weight = words.weight() + 64;
        entries.put(id, new MessageWords.Held(record, retainGraceUntil, words, weight, messageExpiry, 0));
        totalWeight += weight;

        Iterator<Map.Entry<UUID, MessageWords.Held>> eldest = entries.entrySet().iterator();
        while ((entries.size() > maxEntries || totalWeight > maxWeight)
                && eldest.hasNext()) {
            Map.Entry<UUID, MessageWords.Held> entry = eldest.next();
            // The new entry is last, so it is reached only after every older one is gone. Because
            // of the break, a single oversized entry may stay above maxWeight.
            if (entry.getKey().equals(id) && entries.size() == 1) {
                break;
            }
            totalWeight -= entry.getValue().weight();
            eldest.remove();
        }
    }

    /**
     * Drop the entry held for a message, if any, and count the access.
     */
    public synchronized void discard(UUID id) {
        accessCount++;
        // The get counts as an access, but the entry is removed straight after, so the order
        // change has no effect.
        MessageWords.Held held = entries.get(id);
        if (held != null) {
            entries.remove(id);
            totalWeight -= held.weight();
        }
    }
}
