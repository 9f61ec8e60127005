// Stands in for WorkManager's WorkGenerationalId under its R8 name (glue only).
package t2;

public final class j_2 {
}
