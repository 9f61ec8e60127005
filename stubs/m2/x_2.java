// Stands in for a WorkManager-internal (work.impl) base class under its R8 name; only
// androidx.activity.t_2 extends it and no member of it is used.
package m2;

public class x_2 {
}
