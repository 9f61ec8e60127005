// Stands in for datatransport's PersistedEvent under a renamed package (glue only).
package persistence;

import events.LogEvent;
import events.TransportTarget;

public record StoredEvent(long id, TransportTarget target, LogEvent event) {
}
