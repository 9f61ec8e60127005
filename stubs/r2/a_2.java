// Stands in for WorkManager's ConstraintTracker under its R8 name (glue only): e is the current state.
package r2;

public class a_2 {
    public Object e;
}
