// Stands in for gms Continuation (c = then) under its R8 name (glue only).
package u4;

public interface c_2<T, R> {
    R c(h<T> task);
}
