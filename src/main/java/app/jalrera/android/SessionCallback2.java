package app.jalrera.android;

import java.util.function.Consumer;

/**
 * The callback methods cast to MainActivity and AuthAttempt, so they apply only to instances
 * made by the second constructor.
 */
public final class SessionCallback2 {

    private final Object activity;
    private final Object session;

    public SessionCallback2(Runnable onReady, Consumer onError) {
        this.session = onError;
        this.activity = onReady;
    }

    public SessionCallback2(MainActivity activity, AuthAttempt session) {
        this.activity = activity;
        this.session = session;
    }

    public void reportStatus(int status) {
        MainActivity activity = (MainActivity) this.activity;
        // Reports from a replaced connect session are ignored.
        if (activity.pendingSignIn != (AuthAttempt) session) return;
        if (!activity.isDestroyed()) activity.onConnectStatus(status);
    }

    public void onTokenReceived(String connectToken) {
        MainActivity activity = (MainActivity) this.activity;
        if (activity.pendingSignIn != (AuthAttempt) session) return;
        if (activity.isDestroyed()) return;
        // An expired challenge reports status 6 instead of using the token.
        if (((AuthAttempt) session).challenge.expiresAt() <= System.currentTimeMillis()) {
            ((MainActivity) activity).onConnectStatus(6);
            return;
        }
        ((AuthAttempt) session).idToken = connectToken;
        if (!((MainActivity) activity).resumed) return;
        if (((MainActivity) activity).session == null) { ((MainActivity) activity).promptSignIn(); return; }
        ((MainActivity) activity).continueConnect();
    }
}
