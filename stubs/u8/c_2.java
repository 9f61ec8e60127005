// Stands in for an R8-merged firebase lambda whose field c picks the library-version attribute (glue only).
package u8;

public final class c_2 {
    public int c;
}
