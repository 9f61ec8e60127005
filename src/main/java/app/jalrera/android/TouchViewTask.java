package app.jalrera.android;

import android.view.HapticFeedbackConstants;

/**
 * Value 0 acts only if gestureState is still 2 when it runs, and moving it to 5 stops a second
 * long click. Other values just invalidate.
 */
public final class TouchViewTask implements Runnable {
    public final int kind;
    public final SwipeReplyLayout layout;

    public TouchViewTask(SwipeReplyLayout swipeReplyLayout, int kind) {
        this.kind = kind;
        this.layout = swipeReplyLayout;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                SwipeReplyLayout swipeReplyLayout = this.layout;
                // A press still held at this point turns into a long click
                if (swipeReplyLayout.gestureState == 2) {
                    swipeReplyLayout.gestureState = 5;
                    swipeReplyLayout.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
                    swipeReplyLayout.performLongClick();
                    return;
                }
                return;
            default:
                this.layout.invalidate();
                return;
        }
    }
}
