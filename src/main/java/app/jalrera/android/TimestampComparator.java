/*
 * Orders UUIDs by the second element of each id's long[] in stats, largest first, so ids with
 * values 30 and 10 sort with 30 ahead.
 */
package app.jalrera.android;

import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

public final class TimestampComparator implements Comparator {
    public final HashMap stats;

    public TimestampComparator(HashMap stats) {
        this.stats = stats;
    }

    @Override
    public final int compare(Object first, Object second) {
        // Every compared id needs an entry in stats with at least two elements.
        long secondValue = ((long[])this.stats.get((UUID)second))[1];
        return Long.compare(secondValue, ((long[])this.stats.get((UUID)first))[1]);
    }
}
