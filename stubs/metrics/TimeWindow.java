// Stands in for datatransport's TimeWindow under a renamed package (glue only).
package metrics;

public record TimeWindow(long startMs, long endMs) {
}
