/*
 * Applies the result of background work to the activity on its thread, with the constructor used
 * setting kind. Kind 0 carries an optional Exception from a push registration and updates the push
 * state. Kind 1 carries a user id and records an account check with a timestamp. Both apply only
 * while the activity is started and still has the same session and generation, so results from a
 * replaced session are dropped.
 */
package app.jalrera.android;

import android.content.Context;
import android.os.SystemClock;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.util.UUID;

public final class SessionStateUpdate implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final Serializable payload;
    public final boolean flag;
    public final int kind;

    public SessionStateUpdate(MainActivity activity, ChatSession session, int generation, Exception payload, boolean flag) {
        this.kind = 0;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.payload = payload;
        this.flag = flag;
    }

    public SessionStateUpdate(MainActivity activity, ChatSession session, int generation, boolean flag, UUID payload) {
        this.kind = 1;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.flag = flag;
        this.payload = payload;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                {
                    Exception payload = (Exception) this.payload;
                    if (activity.started && activity.session == session && generation == activity.generation) {
                        activity.pushRegistering = false;
                        // Any error payload marks push as failed, and a null payload clears the
                        // failure.
                        activity.pushFailed = payload != null;
                        // Push counts as active only if flag is true, the session is ready with an
                        // account, and notifications are enabled.
                        boolean active = flag && session.isReady() && session.account != null && PushService.notificationsEnabled(activity);
                        // commit writes synchronously and returns false on failure; in that case
                        // push is marked failed and inactive, so pushUserId becomes null.
                        if (!activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("push-active", active).commit()) {
                            activity.pushFailed = true;
                            active = false;
                        }
                        activity.pushUserId = active ? session.account.userId() : null;
                        activity.updatePushStatus();
                        // Only security exceptions, unauthorized or access-denied errors and HTTP
                        // 401 escalate to handleFatalError. Other errors just leave pushFailed
                        // set.
                        if (payload instanceof GeneralSecurityException || payload instanceof UnauthorizedException || payload instanceof AccessDeniedException || payload instanceof HttpException && ((HttpException) payload).statusCode == 401) {
                            activity.handleFatalError(payload);
                        }
                    }
                    return;
                }
            default:
                {
                    UUID userId = (UUID) this.payload;
                    if (activity.started && activity.session == session && generation == activity.generation) {
                        activity.statusFlag = flag;
                        activity.accountCheckUserId = userId;
                        // elapsedRealtime counts from boot, including sleep, and is not affected
                        // by changes to the wall clock.
                        activity.accountCheckedAt = SystemClock.elapsedRealtime();
                    }
                    return;
                }
        }
    }
}
