// Stands in for gms OnSuccessListener (d = onSuccess) under its R8 name (glue only).
package u4;

public interface e_2 {
    void d(Object result);
}
