// Stands in for datatransport's Priority under a renamed package (glue only).
package transport;

public enum EventPriority {
    DEFAULT, VERY_LOW, HIGHEST
}
