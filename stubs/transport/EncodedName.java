// Stands in for datatransport's Encoding (name = the payload encoding's name) under a renamed package (glue only).
package transport;

public final class EncodedName {
    public final String name;

    public EncodedName(String name) {
        this.name = name;
    }
}
