// Stands in for gms TaskCompletionSource under its R8 name (glue only): b = setResult,
// a = setException, d = trySetResult.
package u4;

public interface i_2 {
    void b(Object result);

    void a(Exception error);

    boolean d(Object result);
}
