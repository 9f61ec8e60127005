// Stands in for an R8-merged WorkManager lambda that completes a future on its executor unless
// cancelled (glue only): kind 4 with the value of a Function0, kind 3 (foreground info set) with Unit.
package androidx.emoji2.text;

import androidx.concurrent.futures.CallbackToFutureAdapter;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class l_2 implements Runnable {
    private final AtomicBoolean cancelled;
    private final CallbackToFutureAdapter.Completer<Object> completer;
    private final Object value;
    private final int kind;

    public l_2(AtomicBoolean cancelled, CallbackToFutureAdapter.Completer<Object> completer, Object value, int kind) {
        this.cancelled = cancelled;
        this.completer = completer;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (cancelled.get()) {
            return;
        }
        try {
            completer.set(kind == 4 ? ((Function0<?>) value).invoke() : Unit.INSTANCE);
        } catch (Throwable e) {
            completer.setException(e);
        }
    }
}
