/*
 * Reposts itself on the anchor view every animation frame until progress reaches one, then hands
 * the cleanup to the activity's clearHighlight.
 */
package app.jalrera.android;

import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.View;

// Pulses a highlight drawable on a view over two seconds, then clears the highlight.
// Stops without further work once another view has become the highlighted one.

public final class FadeHighlightTask implements Runnable
{

    public final MainActivity activity;
    public final View anchor;
    public final long startTime;
    public final ColorDrawable fadeDrawable;

    public FadeHighlightTask(final MainActivity activity, final View anchor, final long startTime, final ColorDrawable fadeDrawable) {
        this.activity = activity;
        this.anchor = anchor;
        this.startTime = startTime;
        this.fadeDrawable = fadeDrawable;
    }

    @Override
    public final void run() {
        final MainActivity activity = this.activity;
        final View anchor = this.anchor;
        // Identity check: once highlightedView points at a different view, this task ends without
        // touching the drawable.
        if (activity.highlightedView != anchor) {
            return;
        }
        final long elapsed = SystemClock.uptimeMillis() - startTime;
        final float progress = Math.min(1f, elapsed / 2000f);
        // The alpha ramps up over the first 8% (160 ms), holds full until 65% (1300 ms), then
        // fades linearly. At 1650 ms, progress 0.825 gives pulse 0.5 and alpha 22.
        final float pulse = progress < 0.08f ? progress / 0.08f : progress < 0.65f ? 1f : 1f - (progress - 0.65f) / 0.35f;
        fadeDrawable.setAlpha(Math.round(pulse * 44f));
        if (progress >= 1f) {
            activity.clearHighlight();
        } else {
            anchor.postOnAnimation(this);
        }
    }
}
