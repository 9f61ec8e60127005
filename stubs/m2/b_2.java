// Stands in for WorkManager's ExecutionListener (c = onExecuted) under its R8 name (glue only).
package m2;

public interface b_2 {
    void c(t2.j_2 id, boolean needsReschedule);
}
