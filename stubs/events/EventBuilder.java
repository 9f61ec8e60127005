// Stands in for datatransport's EventInternal.Builder under a renamed package (glue only).
package events;

import java.util.Map;

public final class EventBuilder {
    public String transportName;
    public Integer code;
    public EncodedPayload payload;
    public Long eventMillis;
    public Long uptimeMillis;
    public Map<String, String> metadata;

    public LogEvent build() {
        return new LogEvent(this);
    }
}
