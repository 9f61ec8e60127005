// Stands in for datatransport SQLiteEventStore's Function under its R8 name (glue only).
package h3;

public interface f_2<T, R> {
    R apply(T input);
}
