// Stands in for kotlinx.coroutines CancellableContinuation (B = resumeUndispatched) under its R8 name (glue only).
package g7;

public interface h {
    void B(h7.e_2 dispatcher, Object value);
}
