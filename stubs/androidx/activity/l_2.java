// Stands in for an R8-merged cancellation lambda (kind 11: cancel the coroutine's job, if any) (glue only).
package androidx.activity;

public final class l_2 implements Runnable {
    private final g7.j1_2 job;

    public l_2(g7.j1_2 job, int kind) {
        this.job = job;
    }

    @Override
    public void run() {
        if (job != null) {
            job.cancel(null);
        }
    }
}
