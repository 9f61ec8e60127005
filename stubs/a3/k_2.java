// Stands in for datatransport's TransportContext under its R8 name (glue only): a is the backend
// name, b the extras, c the priority; a() starts a builder (F = setBackendName, j = extras,
// k = priority, f = build).
package a3;

import com.google.android.datatransport.Priority;

public final class k_2 {
    public final String a;
    public final byte[] b;
    public final Priority c;

    k_2(String backendName, byte[] extras, Priority priority) {
        this.a = backendName;
        this.b = extras;
        this.c = priority;
    }

    public static Builder a() {
        return new Builder();
    }

    public static final class Builder {
        public String name;
        public byte[] j;
        public Priority k = Priority.DEFAULT;

        public Builder F(String backendName) {
            this.name = backendName;
            return this;
        }

        public k_2 f() {
            return new k_2(name, j, k);
        }
    }
}
