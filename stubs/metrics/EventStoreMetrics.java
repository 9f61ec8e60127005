// Stands in for datatransport's TimeWindow under a renamed package (glue only).
package metrics;

public record EventStoreMetrics(long startMs, long endMs) {
}
