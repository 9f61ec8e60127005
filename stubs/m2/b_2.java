// Stands in for WorkManager's ExecutionListener (c = onExecuted) under its R8 name (glue only).
package m2;

public interface b_2 {
    void c(androidx.work.impl.model.WorkGenerationalId id, boolean needsReschedule);
}
