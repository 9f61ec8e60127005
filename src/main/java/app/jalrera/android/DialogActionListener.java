/*
 * Handles a button in the update and photo dialogs, with mode picking the action and payload
 * holding its input. Mode 0 dismisses the offered release, mode 1 opens its APK link in a browser
 * and then dismisses it, and any other mode saves the viewer's photo on a background executor.
 */
package app.jalrera.android;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final Object payload;

    public DialogActionListener(MainActivity activity, Object payload, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                AppUpdates.Release release = (AppUpdates.Release) payload;
                activity.dismissRelease(release);
                return;
            }
            case 1: {
                AppUpdates.Release release = (AppUpdates.Release) payload;
                try {
                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(release.apkUrl()))
                            .addCategory(Intent.CATEGORY_BROWSABLE));
                    // The release is dismissed only after the browser starts; when no activity can
                    // handle the link, the release stays and a message explains why.
                    activity.dismissRelease(release);
                } catch (ActivityNotFoundException e) {
                    activity.showMessage("No browser is available to download the update.");
                }
                return;
            }
            default: {
                PhotoViewerDialog viewer = (PhotoViewerDialog) payload;
                // Saving is refused below Android 10 (API 29, Q) before the photo bytes are
                // touched.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    activity.showMessage("Saving photos needs Android 10 or later.");
                    return;
                }
                // The field is read once and copied, so the background task keeps its own bytes
                // even if the viewer's imageBytes changes or is cleared later.
                byte[] data = viewer.imageBytes == null ? null : viewer.imageBytes.clone();
                if (data == null) {
                    activity.showMessage("This photo is no longer available.");
                    return;
                }
                // MainTask mode 13 receives the copied bytes and runs on activity.executor, off
                // the dialog click.
                activity.executor.execute(new MainTask(13, activity, data));
                return;
            }
        }
    }
}
