/*
 * Serves two roles, chosen by constructor. Built with a MainActivity, it receives a push-token
 * result and either hands the token to a background task or clears the pending push state. In that
 * role it compares its saved generation with the activity's, so results from before a sign-out are
 * ignored. Built with a list, its run removes the block on one user id, both locally and on the
 * server, and then reloads the block list.
 */
package app.jalrera.android;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.UUID;

public final class SessionCallback implements OnSuccessListener, OnFailureListener, ThrowingRunnable {
    public final Object target;
    public final ChatSession session;
    /**
     * A generation number in the activity constructor, but an index into the id list in the list
     * constructor.
     */
    public final int generation;

    public SessionCallback(int generation, ChatSession session, MainActivity target) {
        this.target = target;
        this.session = session;
        this.generation = generation;
    }

    public SessionCallback(ChatSession session, List target, int generation) {
        this.session = session;
        this.target = target;
        this.generation = generation;
    }

    @Override
    public void onSuccess(Object result) {
        MainActivity activity = (MainActivity) this.target;
        String token = (String) result;
        // The token is registered only if the session and generation are unchanged, the session is
        // ready and notifications are enabled.
        if (activity.sessionActive && activity.session == session && generation == activity.generation && session.isReady() && PushService.notificationsEnabled(activity)) {
            activity.executor.execute(new UiCallbackTask(activity, session, generation, token, 7));
        } else if (generation == activity.generation) {
            activity.pushPending = false;
            activity.updatePushState();
        }
    }

    @Override
    public void onFailure(Exception e) {
        MainActivity activity = (MainActivity) this.target;
        // A failure is recorded only for the same active session and the current generation.
        if (activity.sessionActive && activity.session == session && generation == activity.generation) {
            activity.pushPending = false;
            activity.pushFailed = true;
            activity.updatePushState();
        }
    }

    @Override
    public void run() {
        List ids = (List) this.target;
        int index = this.generation;
        BlockList blockList = session.blockList;
        UUID uuid = (UUID) ids.get(index);
        ChatEngine.Account account = blockList.currentAccount(true);
        // Rejects the current account's own id before any state changes.
        BlockList.checkNotSelf(uuid, account.userId());
        if (blockList.isBlocked(uuid)) {
            blockList.unblock(uuid);
        }
        // If this server call throws, the local unblock above has already been applied and the
        // steps below do not run.
        blockList.session.api.call("DELETE", "/account/blocks/" + uuid, null, Void.class);
        blockList.reload(account);
        blockList.vault.transaction(new DeferredAction(16, blockList, uuid));
        // Resetting fetchedAt and fetched forces the next sync to start over.
        blockList.fetchedAt = 0L;
        blockList.fetched = false;
    }
}
