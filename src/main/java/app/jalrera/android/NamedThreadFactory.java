package app.jalrera.android;

import java.util.concurrent.ThreadFactory;

// Creates threads that all carry the same name.
public final class NamedThreadFactory implements ThreadFactory {
    public final String threadName;

    public NamedThreadFactory(String name) {
        threadName = name;
    }

    @Override public Thread newThread(Runnable task) {
        // Each task runs wrapped in a PriorityRunnable with 0. Every thread gets the same name, so
        // names do not tell threads apart.
        return new Thread(new PriorityRunnable(task, 0), threadName);
    }
}
