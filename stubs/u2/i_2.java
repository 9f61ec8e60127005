// Stands in for WorkManager's SerialExecutor (a = scheduleNext) under its R8 name (glue only).
package u2;

public interface i_2 {
    void a();
}
