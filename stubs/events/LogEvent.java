// Stands in for datatransport's EventInternal under a renamed package (glue only).
package events;

import java.util.Map;

public final class LogEvent {
    public final String transportName;
    public final Integer code;
    public final EncodedPayload payload;
    public final long eventMillis;
    public final long uptimeMillis;
    public final Map<String, String> metadata;

    LogEvent(EventBuilder builder) {
        this.transportName = builder.transportName;
        this.code = builder.code;
        this.payload = builder.payload;
        // A null eventMillis or uptimeMillis throws NullPointerException here, not the library's
        // missing-property IllegalStateException.
        this.eventMillis = builder.eventMillis;
        this.uptimeMillis = builder.uptimeMillis;
        this.metadata = builder.metadata;
    }
}
