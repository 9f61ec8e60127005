// Stands in for androidx.activity.OnBackPressedDispatcher under its R8 name (glue only): b() is
// back cancelled, c() back invoked; the real (final) dispatcher does the work.
package androidx.activity;

public class a0_2 {
    public final OnBackPressedDispatcher a;

    public a0_2(OnBackPressedDispatcher dispatcher) {
        this.a = dispatcher;
    }

    public void b() {
        a.dispatchOnBackCancelled();
    }

    public void c() {
        a.onBackPressed();
    }
}
