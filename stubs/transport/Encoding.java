// Stands in for datatransport's Encoding (name = the payload encoding's name) under a renamed package (glue only).
package transport;

public final class Encoding {
    public final String name;

    public Encoding(String name) {
        this.name = name;
    }
}
