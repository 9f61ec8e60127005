// Stands in for gms SuccessContinuation (onToken = then) under a renamed package (glue only).
package ResultCallbacks;

public interface Listener {
    BlockList onToken(Object result);
}
