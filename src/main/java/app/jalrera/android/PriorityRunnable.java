/*
 * Lowers the current thread to background priority, then runs the wrapped task. In mode 0, an
 * exception from setThreadPriority propagates and the task never runs. Any other mode ignores that
 * exception and runs the task anyway.
 */
package app.jalrera.android;

public final class PriorityRunnable implements Runnable {
    public final int mode;
    public final Runnable task;

    public PriorityRunnable(Runnable task, int mode) {
        this.mode = mode;
        this.task = task;
    }

    @Override
    public void run() {
        switch (this.mode) {
            case 0:
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                break;
            default:
                try {
                    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                } catch (RuntimeException e) {
                    // Lowering the priority is best effort here.
                }
                break;
        }
        this.task.run();
    }
}
