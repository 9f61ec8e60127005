package app.jalrera.android;

import com.google.android.material.checkbox.MaterialCheckBox;

/**
 * Mode 0 runs the Google link flow; any other mode re-runs mode 0 through runGuarded.
 */
public final class LinkAccountTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final String accountKey;
    public final MaterialCheckBox checkBox;

    public LinkAccountTask(MainActivity activity, String accountKey, MaterialCheckBox checkBox, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.accountKey = accountKey;
        this.checkBox = checkBox;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                MainActivity activity2 = this.activity;
                String accountKey2 = this.accountKey;
                MaterialCheckBox checkBox2 = this.checkBox;
                // The toggle's checked state is read once here and passed unchanged to both the
                // reset path and the direct link.
                boolean startTime = checkBox2.isChecked();
                // Returns silently unless the activity is ready, signed in, no reset is running
                // and no action is pending.
                if (activity2.sessionActive && activity2.session != null && !activity2.googleResetRunning && activity2.pendingAction == null) {
                    if (activity2.session.password != null && !activity2.session.isGoogleLinked()) {
                        activity2.showMessage("This account uses a password. Google account linking is not enabled.");
                        return;
                    }
                    // Clears the previous link state and status before a new attempt.
                    activity2.linkState = 0;
                    if (activity2.linkStatusText != null) {
                        activity2.linkStatusText.setText("");
                        activity2.linkStatusText.setVisibility(8);
                    }
                    // A pending reset flag is persisted first so an interrupted reset resumes next time.
                    if ((activity2.session.isGoogleLinked() && !activity2.session.isLinkComplete()) || activity2.getSharedPreferences("preferences", 0).getBoolean("google-reset-pending", false)) {
                        // Captured before the asynchronous reset and handed to the result
                        // consumer.
                        int activationRequest = activity2.linkGeneration;
                        // commit() is synchronous, so a failed write is known before credentials
                        // are cleared. On failure googleResetRunning stays false.
                        if (!activity2.getSharedPreferences("preferences", 0).edit().putBoolean("google-reset-pending", true).commit()) {
                            activity2.showMessage("Google sign-in could not be prepared. Try again.");
                            return;
                        } else {
                            // Set before clearing credentials so the check above blocks a repeat
                            // run while the reset is in progress.
                            activity2.googleResetRunning = true;
                            AppHelpers.clearCredentials(activity2, new ResetResultConsumer(activity2, activationRequest, accountKey2, startTime));
                            return;
                        }
                    }
                    activity2.beginSignIn(accountKey2, startTime, null);
                    return;
                }
                return;
            default:
                MainActivity activity = this.activity;
                String accountKey = this.accountKey;
                MaterialCheckBox checkBox = this.checkBox;
                activity.runGuarded(new LinkAccountTask(activity, accountKey, checkBox, 0));
                return;
        }
    }
}
