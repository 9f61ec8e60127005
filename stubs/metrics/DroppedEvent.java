// Stands in for datatransport's LogEventDropped under a renamed package (glue only).
package metrics;

public record DroppedEvent(long count, DropReason reason) {
}
