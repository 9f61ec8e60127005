/*
 * Mode 0 starts Google account linking or sign-in. Any other mode wraps a fresh mode-0 copy in
 * activity.runGuarded. Mode 0 returns without effect unless the session is active and present, no
 * reset is running and no action is pending. A password account that is not Google-linked is
 * refused with a message. Otherwise the link status is cleared, and either a credential reset
 * starts, when linking is incomplete or a reset flag is stored, or beginSignIn is called directly.
 */
package app.jalrera.android;

import android.view.View;

import com.google.android.material.checkbox.MaterialCheckBox;

public final class LinkAccountTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String origin;
    public final MaterialCheckBox checkBox;

    public LinkAccountTask(MainActivity activity, String origin, MaterialCheckBox checkBox, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.origin = origin;
        this.checkBox = checkBox;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                // The checkbox is read when the task runs, not when it was created, and its state
                // is passed on as the interactive flag.
                boolean interactive = checkBox.isChecked();
                if (activity.sessionActive && activity.session != null && !activity.googleResetRunning && activity.pendingAction == null) {
                    if (activity.session.password != null && !activity.session.isGoogleLinked()) {
                        activity.showMessage("This account uses a password. Google account linking is not enabled.");
                        return;
                    }
                    activity.linkState = 0;
                    if (activity.linkStatusText != null) {
                        activity.linkStatusText.setText("");
                        activity.linkStatusText.setVisibility(View.GONE);
                    }
                    // A pending reset flag is persisted first so an interrupted reset resumes next time.
                    if ((activity.session.isGoogleLinked() && !activity.session.isLinkComplete()) || activity.getSharedPreferences("preferences", 0).getBoolean("google-reset-pending", false)) {
                        int linkGeneration = activity.linkGeneration;
                        // commit() writes synchronously and returns false if the write fails. In
                        // that case nothing starts and googleResetRunning stays false.
                        if (!activity.getSharedPreferences("preferences", 0).edit().putBoolean("google-reset-pending", true).commit()) {
                            activity.showMessage("Google sign-in could not be prepared. Try again.");
                            return;
                        } else {
                            // Setting this before clearCredentials makes the guard above reject
                            // any new attempt until the reset finishes.
                            activity.googleResetRunning = true;
                            // The current linkGeneration, origin and interactive flag are passed
                            // to ResetResultConsumer.
                            AppHelpers.clearCredentials(activity, new ResetResultConsumer(activity, linkGeneration, origin, interactive));
                            return;
                        }
                    }
                    activity.beginSignIn(origin, interactive, null);
                    return;
                }
                return;
            default:
                MainActivity activity = this.activity;
                String origin = this.origin;
                MaterialCheckBox checkBox = this.checkBox;
                // Builds a new mode-0 task with the same activity, origin and checkbox, so only
                // mode 0 does the work.
                activity.runGuarded(new LinkAccountTask(activity, origin, checkBox, 0));
                return;
        }
    }
}
