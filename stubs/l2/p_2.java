// Stands in for WorkManager's R8 cancellation lambda (glue only): marks the shared flag cancelled.
package l2;

import java.util.concurrent.atomic.AtomicBoolean;

public final class p_2 implements Runnable {
    private final AtomicBoolean cancelled;

    public p_2(AtomicBoolean cancelled, int kind) {
        this.cancelled = cancelled;
    }

    @Override
    public void run() {
        cancelled.set(true);
    }
}
