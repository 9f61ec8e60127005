// Stands in for gms OnCompleteListener (i = onComplete) under its R8 name (glue only).
package u4;

public interface a_2<T> {
    void i(h<T> task);
}
