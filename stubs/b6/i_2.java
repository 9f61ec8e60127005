// Stands in for firebase.concurrent's settable future (DelegatingScheduledFuture's completer) under
// its R8 name (glue only).
package b6;

public interface i_2 {
    boolean set(Object value);

    boolean setException(Throwable error);
}
