package androidx.activity;

import android.window.OnBackInvokedCallback;

public final class BackInvokedCallback implements OnBackInvokedCallback {
    public final int kind;
    public final Object target;

    public BackInvokedCallback(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void onBackInvoked() {
        // The type of target depends on kind, so a mismatched pair throws ClassCastException only when
        // back is invoked.
        switch (this.kind) {
            case 0:
                ((BackDispatchFunction) this.target).invoke();
                break;
            case 1:
                ((f.y_2) this.target).C();
                break;
            case 2:
                ((Runnable) this.target).run();
                break;
            default:
                ((com.google.android.material.motion.MaterialBackHandler) this.target).handleBackInvoked();
                break;
        }
    }
}
