// Stands in for WorkManager's ConstraintListener (a = onConstraintChanged) under its R8 name (glue only).
package q2;

public interface a_2 {
    void a(Object state);
}
