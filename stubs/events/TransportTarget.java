// Stands in for datatransport's TransportContext under a renamed package (glue only).
package events;

import transport.EventPriority;

public final class TransportTarget {
    public final String backendName;
    public final byte[] extras;
    public final EventPriority priority;

    public TransportTarget(String backendName, byte[] extras, EventPriority priority) {
        this.backendName = backendName;
        this.extras = extras;
        this.priority = priority;
    }
}
