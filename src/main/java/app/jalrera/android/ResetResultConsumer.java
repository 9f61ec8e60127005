/*
 * Receives a Boolean result. It always clears the activity's resetting flag first, then acts only
 * if the request is still current.
 */
package app.jalrera.android;

import android.content.Context;

import java.util.function.Consumer;

// Handles the result of resetting the Google sign-in state; on success the pending flag is cleared and,
// if the request is still the current one, sign-in is started again.

public final class ResetResultConsumer implements Consumer
{

    public final MainActivity activity;
    public final int requestId;
    public final String account;
    public final boolean resetFlag;

    public ResetResultConsumer(final MainActivity activity, final int requestId, final String account, final boolean resetFlag) {
        this.activity = activity;
        this.requestId = requestId;
        this.account = account;
        this.resetFlag = resetFlag;
    }

    @Override
    public final void accept(final Object result) {
        final MainActivity activity = this.activity;
        final int requestId = this.requestId;
        final String account = this.account;
        final boolean resetFlag = this.resetFlag;
        final Boolean reset = (Boolean) result;
        // Cleared before the staleness check, so even a late result ends the resetting state.
        activity.resettingSignIn = false;
        if (reset) {
            // The stored pending flag is cleared on success even when the request has been
            // superseded.
            activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("google-reset-pending", false).apply();
        }
        // Compares requestId with the activity's current signInRequestId. An older request returns
        // without starting sign-in or showing a message.
        if (!activity.active || activity.isDestroyed() || requestId != activity.signInRequestId) {
            return;
        }
        if (reset) {
            activity.beginSignIn(account, resetFlag, null);
        } else {
            activity.showMessage("Google could not reset its sign-in session. Check Google Play services and try again.");
        }
    }
}
