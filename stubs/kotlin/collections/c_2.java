package kotlin.collections;

import java.util.Iterator;

/** Stands in for R8-outlined helpers: record hash steps for long and boolean, and a map error. */
public final class c_2 {
    private c_2() {
    }

    /** (hash + Long.hashCode(value)) * multiplier */
    public static int a(int hash, int multiplier, long value) {
        return (hash + Long.hashCode(value)) * multiplier;
    }

    public static int b(int hash, int multiplier, boolean value) {
        return (hash + Boolean.hashCode(value)) * multiplier;
    }

    /** The error for a map that was expected to be empty, naming its first entry. */
    public static Throwable d(Iterator<?> entries) {
        return new UnsupportedOperationException("Map entries are not supported: " + entries.next());
    }
}
