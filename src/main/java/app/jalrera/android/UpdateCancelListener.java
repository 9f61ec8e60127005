/*
 * Passes the release shown in an update dialog back to MainActivity.onUpdateDismissed when that
 * dialog is cancelled, such as by the back button.
 */
package app.jalrera.android;

import android.content.DialogInterface;

public final class UpdateCancelListener implements DialogInterface.OnCancelListener {

    public final MainActivity activity;
    public final AppUpdates.Release release;
    public UpdateCancelListener(MainActivity activity, AppUpdates.Release release) {
        this.activity = activity;
        this.release = release;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.onUpdateDismissed(release);
    }
}
