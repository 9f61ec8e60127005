// Stands in for gms TaskCompletionSource (b = setResult, a = setException) under its R8 name (glue only).
package u4;

public interface i_2 {
    void b(Object result);

    void a(Exception error);
}
