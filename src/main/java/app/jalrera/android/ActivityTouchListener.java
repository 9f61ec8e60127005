package app.jalrera.android;

import android.view.MotionEvent;
import android.view.View;

// Top-level touch handler: resets the idle timer on touch-down and move.
// Always returns false so the event is still delivered to child views.

public final class ActivityTouchListener implements View.OnTouchListener
{

    public final MainActivity activity;

    public ActivityTouchListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        MainActivity activity = this.activity;
        int action = event.getActionMasked();
        // Up, cancel and pointer events leave the idle timer alone. Only touch-down and move count
        // as activity.
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return false;
        }
        activity.idleTimer.reset();
        return false;
    }
}
