package app.jalrera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Action 0 passes every broadcast to onScreenOff. Any other action reacts only to USER_PRESENT
 * and ignores other intents sent to the same receiver.
 */
public final class LifecycleReceiver extends BroadcastReceiver {
    public final int action;
    public final MainActivity activity;

    public LifecycleReceiver(MainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        int action = this.action;
        MainActivity activity = this.activity;
        switch (action) {
            case 0:
                {
                    activity.onScreenOff();
                    return;
                }
            default:
                if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
                    activity.onUserPresent();
                }
                return;
        }
    }
}
