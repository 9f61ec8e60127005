// Stands in for firebase-components' Component under its R8 name (glue only): f is its factory.
package a6;

public final class c_2 {
    public f_2<?> f;
}
