/*
 * Creates daemon threads named jalrera-media, each running its job wrapped in a PriorityRunnable
 * with argument 1; daemon threads don't block JVM exit.
 */
package app.jalrera.android;

import java.util.concurrent.ThreadFactory;

public final class MediaThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable job) {
        var worker = new Thread(new PriorityRunnable(job, 1), "jalrera-media");
        worker.setDaemon(true);
        return worker;
    }
}
