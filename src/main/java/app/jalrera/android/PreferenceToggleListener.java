/*
 * Handles a switch change by writing to the private "preferences" store and refreshing the screen.
 * Mode 0 saves list-details and refreshes the list; any other mode saves notifications, then asks
 * for permission, registers for push or tears down the push token, and finally refreshes settings.
 */
package app.jalrera.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.widget.CompoundButton;

import com.google.firebase.messaging.FirebaseMessaging;

// Listener used by toggle switches in this screen.
public final class PreferenceToggleListener implements CompoundButton.OnCheckedChangeListener
{
    public final int mode;
    public final MainActivity activity;
    public PreferenceToggleListener(MainActivity activity, int mode)
    {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked)
    {
        int mode = this.mode;
        MainActivity activity = this.activity;
        switch (mode)
        {
            case 0:
                activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("list-details", checked).apply();
                activity.refreshList();
                break;
            default:
                // push-active is reset to false on every change; when turning on, registration
                // runs directly only if the permission is already granted or the SDK is below 33.
                activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("notifications", checked)
                    .putBoolean("push-active", false).apply();
                // On Android 13+ the notification permission has to be granted first.
                if (checked && Build.VERSION.SDK_INT >= 33
                    && activity.checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
                    activity.requestNotificationPermission(true);
                else if (checked)
                    activity.registerForPush();
                // Turning off clears the kept token, stops automatic Firebase token creation,
                // deletes the current token and runs a MainActivityCallbacks task of kind 0.
                if (!checked)
                {
                    activity.pushToken = null;
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    FirebaseMessaging.getInstance().deleteToken();
                    activity.runTask(new MainActivityCallbacks(activity, 0), new MainActivityTask2(activity, 6));
                }
                activity.refreshSettings();
                break;
        }
    }
}
