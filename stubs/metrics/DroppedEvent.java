// Stands in for datatransport's LogEventDropped under a renamed package (glue only).
package metrics;

import com.google.android.datatransport.runtime.firebase.transport.LogEventDropped.Reason;

public record DroppedEvent(long count, Reason reason) {
}
