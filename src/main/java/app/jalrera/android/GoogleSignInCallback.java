package app.jalrera.android;

import java.util.function.Consumer;

/**
 * The callback methods cast to MainActivity and AuthAttempt, so they apply only to instances
 * made by the second constructor.
 */
public final class GoogleSignInCallback {

    private final Object activity;
    private final Object attempt;

    public GoogleSignInCallback(Runnable onReady, Consumer onError) {
        this.attempt = onError;
        this.activity = onReady;
    }

    public GoogleSignInCallback(MainActivity activity, AuthAttempt attempt) {
        this.activity = activity;
        this.attempt = attempt;
    }

    public void reportStatus(int status) {
        MainActivity activity = (MainActivity) this.activity;
        // Reports from a replaced connect attempt are ignored.
        if (activity.pendingSignIn != (AuthAttempt) attempt) return;
        if (!activity.isDestroyed()) activity.onConnectStatus(status);
    }

    public void onTokenReceived(String connectToken) {
        MainActivity activity = (MainActivity) this.activity;
        if (activity.pendingSignIn != (AuthAttempt) attempt) return;
        if (activity.isDestroyed()) return;
        // An expired challenge reports status 6 instead of using the token.
        if (((AuthAttempt) attempt).challenge.expiresAt() <= System.currentTimeMillis()) {
            activity.onConnectStatus(6);
            return;
        }
        ((AuthAttempt) attempt).idToken = connectToken;
        if (!activity.resumed) return;
        if (activity.session == null) { activity.promptSignIn(); return; }
        activity.continueConnect();
    }
}
