// Stands in for datatransport SQLiteEventStore's Function (apply) under a renamed package (glue only).
package persistence;

public interface SqlTask {
    Object apply(Object input);
}
