// Stands in for gms OnFailureListener (g = onFailure) under its R8 name (glue only).
package u4;

public interface d_2 {
    void g(Exception error);
}
