// Stands in for datatransport's StorageMetrics under a renamed package (glue only).
package metrics;

public record StorageMetrics(long currentBytes, long maxBytes) {
}
