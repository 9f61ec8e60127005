// Stands in for datatransport's Priority under its R8 name (glue only).
package x2;

public enum d_2 {
    DEFAULT, VERY_LOW, HIGHEST
}
