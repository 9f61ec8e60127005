// Stands in for gms Task under its R8 name (glue only): g = isSuccessful, d = getException.
package u4;

public interface h<T> {
    boolean g();

    Exception d();
}
