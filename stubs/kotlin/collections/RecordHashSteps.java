package kotlin.collections;

import java.util.Iterator;

/** Stands in for R8-outlined helpers: record hash steps for long and boolean, and a map error. */
public final class RecordHashSteps {
    private RecordHashSteps() {
    }

    /** (hash + Long.hashCode(value)) * multiplier */
    public static int mixLongHash(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int mixBooleanHash(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** The error for a map that was expected to be empty, naming its first entry. */
    public static Throwable mapEntriesError(Iterator<?> entries) {
        return new UnsupportedOperationException("Map entries are not supported: " + entries.next());
    }
}
