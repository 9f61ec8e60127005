// Stands in for WorkManagerImpl under its R8 name (glue only): a is the real WorkManager.
package m2;

import androidx.work.WorkManager;

public final class v_2 {
    public final WorkManager a;

    public v_2(WorkManager workManager) {
        this.a = workManager;
    }
}
