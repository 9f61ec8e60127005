// Stands in for WorkManager's DirectExecutor under its R8 name (glue only).
package l2;

import java.util.concurrent.Executor;

public enum k_2 implements Executor {
    INSTANCE;

    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
