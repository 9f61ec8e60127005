/*
 * Handles a button press in an account-related dialog, choosing one action by the mode fixed at
 * construction. Mode 0 signs out: it tears down push, sign-in and account state on the activity,
 * then closes the chat session in the background. Mode 1 deletes the backup for the chat's key
 * holder, mode 2 closes the session with a different task code, and mode 4 creates a new recovery
 * key. Mode 3 and every other value refresh the session. Background work goes through
 * activity.runTask with callbacks that act on the same activity and chat passed in here.
 */
package app.jalrera.android;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.CancellationSignal;

import app.jalrera.crypto.BackupCipher;

import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

public final class AccountDialogListener implements DialogInterface.OnClickListener {
    /**
     * Fixed for the listener's lifetime; onClick switches on it every time.
     */
    public final int mode;
    public final MainActivity activity;
    public final ChatSession chat;

    public AccountDialogListener(int mode, ChatSession chat, MainActivity activity) {
        this.mode = mode;
        this.activity = activity;
        this.chat = chat;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                MainActivity activity = this.activity;
                ChatSession chat = this.chat;
                // Sign-out is ignored unless a session is active, nothing else is running, and the
                // dialog's chat is still the activity's current session, so a stale dialog cannot
                // sign out a newer session.
                if (activity.sessionActive && !activity.busy && activity.session == chat) {
                    // The preference flags are committed synchronously before anything else. If
                    // that write fails, nothing below runs and the in-memory state stays signed
                    // in.
                    if (!activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("push-active", false).putBoolean("google-reset-pending", true).commit()) {
                        activity.showMessage("Sign-out settings could not be saved. Try again.");
                        return;
                    }
                    // Bumping the generation makes push-token callbacks that saved the older
                    // generation skip their updates.
                    activity.generation++;
                    activity.pushPending = false;
                    activity.pushToken = null;
                    activity.signedInAccount = null;
                    AuthAttempt authAttempt = activity.authAttempt;
                    activity.authAttempt = null;
                    if (authAttempt != null) {
                        authAttempt.idToken = null;
                    }
                    // Any sign-in request still in flight is cancelled, and its token is dropped,
                    // so it cannot complete after sign-out.
                    CancellationSignal cancellationSignal = activity.authCancellation;
                    if (cancellationSignal != null) {
                        cancellationSignal.cancel();
                    }
                    activity.authCancellation = null;
                    activity.authAttemptCount = 0;
                    activity.getSystemService(NotificationManager.class).cancelAll();
                    // Auto-init is disabled before the token is deleted so that Firebase does not
                    // generate a new token automatically.
                    FirebaseMessaging.getInstance().setAutoInitEnabled(false);
                    FirebaseMessaging.getInstance().deleteToken();
                    AppHelpers.clearCredentials(activity, new ResultConsumer(activity, 3));
                    activity.accountName = null;
                    activity.signedIn = false;
                    activity.accountLinked = false;
                    activity.accountVerified = false;
                    activity.accountItems = new ArrayList<>();
                    Bitmap bitmap = activity.accountPhoto;
                    // Recycling frees the photo's pixel memory now instead of waiting for garbage
                    // collection.
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                    activity.accountPhoto = null;
                    // The session close runs in the background only after all in-memory account
                    // state has been reset.
                    activity.runTask(new SessionCloseTask(chat, 2), new MainActivityTask2(activity, 4));
                    return;
                }
                return;
            case 1:
                MainActivity activity2 = this.activity;
                ChatSession chat2 = this.chat;
                // Deleting a backup is refused while an upload is in progress.
                if (BackupService.isUploading()) {
                    activity2.showMessage("A backup is still uploading. Try again in a moment.");
                    return;
                }
                BackupKeyHolder keyHolder = chat2.keyHolder;
                activity2.runTask(new BackupDeleteOperation(keyHolder), new MainActionRunnable(activity2, 28));
                return;
            case 2:
                MainActivity activity3 = this.activity;
                ChatSession chat3 = this.chat;
                activity3.runTask(new SessionCloseTask(chat3, 6), new MainActivityTask2(activity3, 14));
                return;
            case 3:
                MainActivity activity4 = this.activity;
                ChatSession chat4 = this.chat;
                activity4.refreshSession(chat4);
                return;
            case 4:
                MainActivity activity5 = this.activity;
                ChatSession chat5 = this.chat;
                // A new key is generated only when no other task is running.
                if (activity5.busy) {
                    return;
                }
                // The same key array goes to the background task and to both callbacks passed to
                // runTask, so they all work on one set of bytes.
                byte[] newRecoveryKey = BackupCipher.newRecoveryKey();
                activity5.runTask(new RecoveryKeyTask(chat5, newRecoveryKey, 0), new MainActivityTask(activity5, newRecoveryKey, chat5, 13), new AsyncErrorConsumer(activity5, newRecoveryKey, 3));
                return;
            // Any mode above 4 falls through to the same session refresh as mode 3.
            default:
                MainActivity activity6 = this.activity;
                ChatSession chat6 = this.chat;
                activity6.refreshSession(chat6);
                return;
        }
    }
}
