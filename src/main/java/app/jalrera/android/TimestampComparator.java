package app.jalrera.android;

import java.util.Comparator;
import java.util.HashMap;
import java.util.UUID;

public final class TimestampComparator implements Comparator {
    public final HashMap stats;

    public TimestampComparator(HashMap hashMap) {
        this.stats = hashMap;
    }

    /**
     * Sorts in descending order of element [1] of each id's long[]. An id missing from the map
     * throws NullPointerException.
     */
    @Override
    public final int compare(Object object, Object object2) {
        long l = ((long[])this.stats.get((UUID)object2))[1];
        return Long.compare(l, ((long[])this.stats.get((UUID)object))[1]);
    }
}
