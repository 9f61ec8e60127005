// Stands in for androidx.activity.ComponentActivity under its R8 name (glue only): c is its lifecycle
// registry (a = addObserver), static c the platform's own back behaviour (finish).
package androidx.activity;

import androidx.lifecycle.LifecycleObserver;

public class p_2 extends ComponentActivity {
    public final Registry c = new Registry();

    public static void c(p_2 activity) {
        activity.finish();
    }

    public final class Registry {
        public void a(LifecycleObserver observer) {
            getLifecycle().addObserver(observer);
        }
    }
}
