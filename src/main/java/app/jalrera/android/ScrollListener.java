package app.jalrera.android;

import android.view.View;

public final class ScrollListener implements View.OnScrollChangeListener {
    public final MainActivity activity;
    public final ChatEngine.Peer peer;

    public ScrollListener(MainActivity mainActivity, ChatEngine.Peer peer) {
        this.activity = mainActivity;
        this.peer = peer;
    }

    @Override
    public final void onScrollChange(View view, int i, int i2, int i3, int i4) {
        MainActivity mainActivity = this.activity;
        // Scrolling up close to the top loads older messages
        if (i2 < i4) {
            if (i2 < mainActivity.dp(900)) {
                mainActivity.loadOlderMessages(this.peer);
            }
        }
    }
}
