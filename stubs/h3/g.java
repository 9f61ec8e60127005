// Stands in for datatransport's event metadata entry (a = name, b = value) under its R8 name (glue only).
package h3;

public final class g {
    public final String a;
    public final String b;

    public g(String name, String value) {
        this.a = name;
        this.b = value;
    }
}
