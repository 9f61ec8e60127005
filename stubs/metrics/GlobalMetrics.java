// Stands in for datatransport's GlobalMetrics under a renamed package (glue only).
package metrics;

public record GlobalMetrics(StorageMetrics storage) {
}
