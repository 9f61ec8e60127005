package androidx.activity;

import android.window.OnBackInvokedCallback;

public final class w_2 implements OnBackInvokedCallback {
    public final int a;
    public final Object b;

    public w_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    public final void onBackInvoked() {
        // The type of b depends on kind, so a mismatched pair throws ClassCastException only when
        // back is invoked.
        switch (this.a) {
            case 0:
                ((v_2) this.b).invoke();
                break;
            case 1:
                ((f.y_2) this.b).C();
                break;
            case 2:
                ((Runnable) this.b).run();
                break;
            default:
                ((com.google.android.material.motion.MaterialBackHandler) this.b).handleBackInvoked();
                break;
        }
    }
}
