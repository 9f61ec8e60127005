package app.jalrera.android;

import android.view.ViewTreeObserver;
import android.widget.ScrollView;

/**
 * Park the message pane on its newest message once geometry settles.
 */
public final class ScrollToBottomListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final MainActivity activity;
    public final ScrollView pane;

    public ScrollToBottomListener(MainActivity activity, KeyboardAwareScrollView pane) {
        this.activity = activity;
        this.pane = pane;
    }

    @Override
    public void onGlobalLayout() {
        // One-shot: stop listening after the first layout pass.
        if (pane.getViewTreeObserver().isAlive()) {
            pane.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Skip the scroll if the pane was replaced or is empty. Scrolling by the child's full
        // height is clamped to the bottom.
        if (activity.active && activity.messageScroll == pane
                && pane.getChildCount() > 0) {
            pane.scrollTo(0, pane.getChildAt(0).getHeight());
        }
    }
}
