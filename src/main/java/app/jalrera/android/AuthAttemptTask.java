package app.jalrera.android;

import android.os.CancellationSignal;

// Runs for an auth attempt: mode 0 completes sign-in if the attempt has a result and otherwise resets the
// sign-in state; the other mode times out the attempt if it is still the current one.

public final class AuthAttemptTask implements Runnable
{

    public final int mode;
    public final MainActivity activity;
    public final AuthAttempt attempt;

    public AuthAttemptTask(final MainActivity activity, final AuthAttempt attempt, final int mode) {
        this.mode = mode;
        this.activity = activity;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0 -> {
                // Cleared before either branch, so the in-flight flag never outlives this attempt.
                activity.authInFlight = false;
                if (attempt.idToken != null) {
                    activity.completeAuth();
                } else {
                    activity.signingIn = false;
                    activity.setBusy(false);
                    activity.session.pendingTask = new MainActivityTask2(activity, 19);
                    activity.session.refresh();
                    activity.scheduleRender();
                    activity.updateStatus();
                }
            }
            default -> {
                // A timeout for an attempt that is no longer current is ignored, so it cannot
                // cancel a newer attempt.
                if (activity.pendingSignIn == attempt) {
                    activity.setAuthState(6);
                    final CancellationSignal signal = activity.authCancellation;
                    // A cancellation signal may not exist for this attempt.
                    if (signal != null) {
                        signal.cancel();
                    }
                }
            }
        }
    }
}
