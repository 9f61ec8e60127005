package app.jalrera.android;

import android.view.HapticFeedbackConstants;

/**
 * Kind 0 acts only if gestureState is still STATE_UNKNOWN when it runs, and moving it to
 * STATE_LONGPRESS stops a second long click. Other kinds just invalidate.
 */
public final class SwipeReplyTask implements Runnable {
    public final int kind;
    public final SwipeReplyLayout layout;

    public SwipeReplyTask(SwipeReplyLayout layout, int kind) {
        this.kind = kind;
        this.layout = layout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                // A press still held at this point turns into a long click
                if (layout.gestureState == SwipeReplyLayout.STATE_UNKNOWN) {
                    layout.gestureState = SwipeReplyLayout.STATE_LONGPRESS;
                    layout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    layout.performLongClick();
                    return;
                }
                return;
            default:
                this.layout.invalidate();
                return;
        }
    }
}
