// Stands in for androidx.fragment.app.FragmentActivity under its R8 name (glue only).
package androidx.fragment.app;

public class w_2 extends androidx.activity.p_2 {
}
