// Stands in for an R8-merged cancellation lambda (kind 11: cancel the coroutine's job, if any) (glue only).
package androidx.activity;

public final class l_2 implements Runnable {
    private final kotlinx.coroutines.Job job;

    public l_2(kotlinx.coroutines.Job job, int kind) {
        this.job = job;
    }

    @Override
    public void run() {
        if (job != null) {
            job.cancel(null);
        }
    }
}
