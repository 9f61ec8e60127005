// Stands in for ComponentActivity's R8 lambda that hands the window's back dispatcher to the
// OnBackPressedDispatcher once the activity is created (glue only).
package androidx.activity;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

public final class f_2 implements LifecycleEventObserver {
    public final a0_2 a;
    public final p_2 b;

    public f_2(a0_2 dispatcher, p_2 activity) {
        this.a = dispatcher;
        this.b = activity;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_CREATE) {
            a.a.setOnBackInvokedDispatcher(b.getOnBackInvokedDispatcher());
        }
    }
}
