// Stands in for WorkManager's R8 coroutine body of launchFuture (glue only): runs the block and
// completes the future with its result.
package l2;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public final class q_2 implements Function2<Object, Continuation<Object>, Object> {
    private final Function2<Object, Object, Object> block;
    private final CallbackToFutureAdapter.Completer<Object> completer;

    @SuppressWarnings("unchecked")
    public q_2(Function2<?, ?, ?> block, CallbackToFutureAdapter.Completer<Object> completer, Continuation<?> continuation) {
        this.block = (Function2<Object, Object, Object>) block;
        this.completer = completer;
    }

    @Override
    public Object invoke(Object scope, Continuation<Object> continuation) {
        try {
            var result = block.invoke(scope, continuation);
            completer.set(result);
            return result;
        } catch (Throwable e) {
            completer.setException(e);
            return null;
        }
    }
}
