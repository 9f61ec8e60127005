// Stands in for datatransport's PersistedEvent under a renamed package (glue only).
package persistence;

import events.LogEvent;
import events.TransportContext;

public record PersistedEvent(long id, TransportContext target, LogEvent event) {
}
