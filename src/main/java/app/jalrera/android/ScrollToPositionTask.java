/*
 * Scrolls the message list after it has laid out, but only if the same scroll view and chat
 * generation (index) are still current. With smooth set it moves to the bottom and counts down
 * activity.pendingScrolls; otherwise it restores a view's position or an absolute offset.
 */
package app.jalrera.android;

import android.view.View;
import android.widget.ScrollView;

public final class ScrollToPositionTask implements Runnable {
    public final MainActivity activity;
    public final boolean smooth;
    public final int index;
    public final ScrollView scroll;
    public final View target;
    public final int offset;
    public final int fallback;

    public ScrollToPositionTask(MainActivity activity, boolean smooth, int index, KeyboardAwareScrollView scroll, View target, int offset, int fallback) {
        this.activity = activity;
        this.smooth = smooth;
        this.index = index;
        this.scroll = scroll;
        this.target = target;
        this.offset = offset;
        this.fallback = fallback;
    }

    @Override
    public void run() {
        // The count drops before the staleness check, so a task whose scroll view was replaced
        // still releases its slot as long as the generation matches.
        if (smooth && index == activity.chatGeneration && activity.pendingScrolls > 0) {
            activity.pendingScrolls--;
        }
        if (activity.messageScroll != scroll || index != activity.chatGeneration || scroll.getChildCount() == 0) {
            return;
        }
        if (smooth) {
            // Scrolling to the child's full height asks for more than the maximum; ScrollView
            // clamps it, leaving the list at its bottom.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        } else if (target != null && target.getParent() == activity.messageList) {
            scroll.scrollTo(0, target.getTop() - offset);
        } else {
            scroll.scrollTo(0, fallback);
        }
    }
}
