// Stands in for datatransport's WorkScheduler (D = schedule) under its R8 name (glue only).
package a3;

public interface j_2 {
    void D(k_2 context, int attempt, boolean force);
}
