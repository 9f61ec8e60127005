/*
 * Loads older messages for one peer while the user scrolls a chat upward.
 */
package app.jalrera.android;

import android.view.View;

public final class LoadOlderScrollListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    public final ChatEngine.Peer peer;

    public LoadOlderScrollListener(MainActivity mainActivity, ChatEngine.Peer peer) {
        this.activity = mainActivity;
        this.peer = peer;
    }

    @Override
    public final void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        MainActivity mainActivity = this.activity;
        // Scrolling up close to the top loads older messages
        if (scrollY < oldScrollY) {
            // This fires on every upward scroll event within dp(900) of the top, so
            // loadOlderMessages can be called many times in a row.
            if (scrollY < mainActivity.dp(900)) {
                mainActivity.loadOlderMessages(this.peer);
            }
        }
    }
}
