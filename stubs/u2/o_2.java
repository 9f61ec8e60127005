// Stands in for WorkManager's foreground-info value under its R8 name (glue only).
package u2;

public final class o_2 {
}
