package app.jalrera.android;

import android.view.View;

// Scroll listener that shows/hides the FAB (new-chat button) based on scroll direction.
// The button is hidden (collapsed) when the user scrolls down past a threshold,
// and shown again on any upward scroll or when near the top of the list.

public final class ScrollVisibilityListener implements android.view.View.OnScrollChangeListener
{

    public final MainActivity activity;

    public ScrollVisibilityListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // The button may not exist yet, so there is nothing to update.
        if (activity.newChatButton == null) {
            return;
        }
        // Within 4 dp of the top the button is always expanded, whatever the direction.
        if (scrollY <= activity.dp(4)) {
            activity.newChatButton.setExpanded(true);
            return;
        }
        // There is a 2 dp dead zone. Smaller scroll steps leave the button as it is, which avoids
        // flicker.
        if (scrollY - oldScrollY < -activity.dp(2)) {
            activity.newChatButton.setExpanded(true);
        } else if (scrollY - oldScrollY > activity.dp(2)) {
            activity.newChatButton.setExpanded(false);
        }
    }
}
