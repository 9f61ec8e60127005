// Stands in for datatransport's PersistedEvent under its R8 name (glue only): a is the id, b the
// transport context, c the event; c.c() is toBuilder, whose a(name, value) adds metadata and c() builds.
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
        public final Map<String, String> metadata;

        public Event(Map<String, String> metadata) {
            this.metadata = metadata;
        }

        public Builder c() {
            return new Builder(new HashMap<>(metadata));
        }
    }

    public static final class Builder {
        private final Map<String, String> metadata;

        Builder(Map<String, String> metadata) {
            this.metadata = metadata;
        }

        public Builder a(String name, String value) {
            metadata.put(name, value);
            return this;
        }

        public Event c() {
            return new Event(metadata);
        }
    }
}
