package app.jalrera.android;

import android.os.SystemClock;
import android.widget.LinearLayout;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Wait for the keyboard to go away before finishing the activity's
 * pending step, polling every 50 ms for at most 1.5 s after
 * {@code unlockStart}.
 */
public final class KeyboardHideWaiter implements Runnable {
    public final MainActivity activity;
    public final long unlockStart;

    public KeyboardHideWaiter(MainActivity activity, long unlockStart) {
        this.activity = activity;
        this.unlockStart = unlockStart;
    }

    @Override
    public void run() {
        MainActivity a = activity;
        // A cleared flag means the wait ended elsewhere, so polling stops without calling
        // afterKeyboardHidden.
        if (!a.awaitingKeyboardHide) {
            return;
        }
        LinearLayout field = a.composerBar;
        // With no composer bar or no insets, the keyboard counts as hidden.
        WindowInsetsCompat insets =
                field == null ? null : ViewCompat.getRootWindowInsets(field);
        boolean keyboardUp = insets != null
                && insets.isVisible(WindowInsetsCompat.Type.ime());
        long unlockMs = SystemClock.uptimeMillis() - unlockStart;
        // Time is measured from unlockStart, not from this poll, so the 1.5 s limit holds across
        // reposts.
        if (keyboardUp && unlockMs < 1500) {
            a.handler.postDelayed(this, 50);
        } else {
            a.afterKeyboardHidden();
        }
    }
}
