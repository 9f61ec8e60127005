// Stands in for WorkManager's StartStopToken under its R8 name (glue only).
package m2;

public final class j_2 {
}
