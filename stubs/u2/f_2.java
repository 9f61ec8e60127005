// Stands in for WorkManager's CancelWorkRunnable (a = cancel the work with this id) under its R8 name (glue only).
package u2;

import java.util.UUID;

public final class f_2 {
    public static void a(m2.v_2 workManager, String id) {
        workManager.a.cancelWorkById(UUID.fromString(id));
    }
}
