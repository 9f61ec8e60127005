package app.jalrera.android;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;

import java.util.List;
import java.util.UUID;

/**
 * Has two roles. Built with a MainActivity, it handles the push-token task. Built with a List,
 * run() unblocks the user at position generation.
 */
public final class SessionCallback implements OnSuccessListener, OnFailureListener, ThrowingRunnable {
    public final Object context;
    public final ChatSession chat;
    public final int generation;

    public SessionCallback(int generation, ChatSession chat, MainActivity context) {
        this.context = context;
        this.chat = chat;
        this.generation = generation;
    }

    public SessionCallback(ChatSession chat, List context, int generation) {
        this.chat = chat;
        this.context = context;
        this.generation = generation;
    }

    @Override
    public void onSuccess(Object result) {
        MainActivity activity = (MainActivity) this.context;
        ChatSession chat = this.chat;
        int generation = this.generation;
        String token = (String) result;
        // The token is registered only if the session and generation are unchanged, the chat is
        // ready and notifications are enabled.
        if (activity.sessionActive && activity.session == chat && generation == activity.generation && chat.isReady() && PushService.notificationsEnabled(activity)) {
            activity.executor.execute(new UiCallbackTask(activity, chat, generation, token, 7));
        } else if (generation == activity.generation) {
            activity.pushPending = false;
            activity.updatePushState();
        }
    }

    @Override
    public void onFailure(Exception e) {
        MainActivity activity = (MainActivity) this.context;
        ChatSession chat = this.chat;
        int generation = this.generation;
        if (activity.sessionActive && activity.session == chat && generation == activity.generation) {
            activity.pushPending = false;
            activity.pushFailed = true;
            activity.updatePushState();
        }
    }

    @Override
    public void run() {
        ChatSession chat = this.chat;
        List ids = (List) this.context;
        // In this role, the generation field holds the list index.
        int index = this.generation;
        BlockList blockList = chat.blockList;
        UUID uuid = (UUID) ids.get(index);
        ChatEngine.Account account = blockList.currentAccount(true);
        // Checked before any local or server change is made.
        BlockList.checkNotSelf(uuid, account.userId());
        if (blockList.isBlocked(uuid)) {
            blockList.unblock(uuid);
        }
        blockList.session.api.call("DELETE", "/account/blocks/" + uuid, null, Void.class);
        blockList.reload(account);
        blockList.vault.transaction(new DeferredAction(16, blockList, uuid));
        // Resetting lastSync and synced forces the next sync to start over.
        blockList.fetchedAt = 0L;
        blockList.fetched = false;
    }
}
