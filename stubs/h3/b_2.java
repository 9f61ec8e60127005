// Stands in for datatransport's PersistedEvent under its R8 name (glue only): a is the id, b the
// transport context, c the event; c.c() copies the event (toBuilder), a(name, value) adds metadata,
// and c() on the copy builds.
package h3;

import java.util.HashMap;
import java.util.Map;

public final class b_2 {
    public final long a;
    public final a3.k_2 b;
    public final Event c;

    public b_2(long id, a3.k_2 context, Event event) {
        this.a = id;
        this.b = context;
        this.c = event;
    }

    public static final class Event {
        public final Map<String, String> metadata = new HashMap<>();

        public Event c() {
            var copy = new Event();
            copy.metadata.putAll(metadata);
            return copy;
        }

        public Event a(String name, String value) {
            metadata.put(name, value);
            return this;
        }
    }
}
