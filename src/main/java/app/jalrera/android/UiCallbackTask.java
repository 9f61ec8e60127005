/*
 * Runs one of eight UI-related jobs chosen by a mode number, with the payload, value and index
 * fields holding different things per mode. Modes 0, 3 and the default do blocking work (building
 * a PhotoRequest, resolving a message id, registering a push token). Each of them captures any
 * exception and posts the outcome to the activity's handler as a MainUiTask or SessionStateUpdate.
 * Modes 1, 2, 4 and 6 act directly on the activity, first checking that it is started and that the
 * captured session, generation or views are still current, so a stale task does nothing.
 */
package app.jalrera.android;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

public final class UiCallbackTask implements Runnable {
    public final MainActivity activity;
    public final Object payload;
    public final Object value;
    public final int index;
    public final int mode;

    /**
     * Builds the mode 4 task. index carries the session generation, payload carries the failure
     * callback and value carries the exception to report.
     */
    public UiCallbackTask(MainActivity activity, int index, Consumer<Exception> failure, Exception failedResult) {
        this.mode = 4;
        this.activity = activity;
        this.index = index;
        this.payload = failure;
        this.value = failedResult;
    }

    /**
     * index is the session generation and payload the session. The meaning of value depends on
     * mode.
     */
    public UiCallbackTask(MainActivity activity, ChatSession chatSession, int sessionGeneration, Object argument, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = chatSession;
        this.index = sessionGeneration;
        this.value = argument;
    }

    /**
     * Here index holds the given limit, or in mode 6 the scroll offset in pixels.
     */
    public UiCallbackTask(MainActivity activity, Object eventPayload, Object eventArgument, int requestedLimit, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.payload = eventPayload;
        this.value = eventArgument;
        this.index = requestedLimit;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity hostActivity = this.activity;
                ChatSession chatSession = (ChatSession)this.payload;
                MainActivity.PhotoChoice choice = (MainActivity.PhotoChoice)this.value;
                int sessionGeneration = this.index;
                PhotoRequest request = null;
                Exception failure = null;
                // Any exception from the constructor is kept rather than thrown. The posted
                // MainUiTask then receives either a request or a failure, and the other is null.
                try {
                    request = new PhotoRequest(chatSession, choice.peer(), choice.request());
                }
                catch (Exception e) {
                    failure = e;
                }
                hostActivity.handler.post(new MainUiTask(hostActivity, chatSession, sessionGeneration, choice, request, failure, 3));
                return;
            }
            case 1: {
                MainActivity hostActivity = this.activity;
                ChatSession chatSession = (ChatSession)this.payload;
                int sessionGeneration = this.index;
                UUID activeId = (UUID)this.value;
                // Clears the pending-load flag before the checks, so it is reset even when the
                // task returns early.
                hostActivity.pendingLoad.set(false);
                ChatEngine.Peer currentPeer = hostActivity.currentPeer;
                // Opens the peer only if nothing changed since the task was queued: same session
                // and generation, not busy, and the current peer still has the captured id.
                if (!hostActivity.started || hostActivity.session != chatSession || sessionGeneration != hostActivity.generation || hostActivity.busy || currentPeer == null || !activeId.equals(currentPeer.userId())) {
                    return;
                }
                hostActivity.openPeer(currentPeer);
                return;
            }
            case 2: {
                MainActivity hostActivity = this.activity;
                ChatSession chatSession = (ChatSession)this.payload;
                int sessionGeneration = this.index;
                MainActivity.ChatListContents chatListContents = (MainActivity.ChatListContents)this.value;
                boolean active = hostActivity.started && hostActivity.session == chatSession && sessionGeneration == hostActivity.generation;
                if (!active || hostActivity.openEntry != null) {
                    return;
                }
                LinearLayout listContainer = hostActivity.chatListView;
                if (listContainer == null) return;
                // While the list is still loading, the stored scroll position is reset to zero and
                // the list is not redrawn.
                if (listContainer == null || hostActivity.listState.loading != null) {
                    hostActivity.scrollPosition = 0L;
                    return;
                }
                hostActivity.showChatList(chatListContents, true);
                return;
            }
            case 3: {
                MainActivity hostActivity = this.activity;
                ChatSession chatSession = (ChatSession)this.payload;
                PendingMessage pendingMessage = (PendingMessage)this.value;
                int sessionGeneration = this.index;
                UUID messageId = null;
                Exception failure = null;
                try {
                    // Resolution may fail. The exception or the id, whichever applies, is handed
                    // to the posted MainUiTask.
                    messageId = chatSession.resolveId(pendingMessage.reference);
                }
                catch (Exception e) {
                    failure = e;
                }
                hostActivity.handler.post(new MainUiTask(hostActivity, pendingMessage, chatSession, sessionGeneration, messageId, failure));
                return;
            }
            case 4: {
                MainActivity hostActivity = this.activity;
                int sessionGeneration = this.index;
                Consumer<Exception> failure = (Consumer<Exception>)this.payload;
                Exception failedResult = (Exception)this.value;
                // A callback from an older generation, or one arriving after the activity stopped,
                // is dropped and busy is left unchanged.
                if (!hostActivity.started || sessionGeneration != hostActivity.generation) {
                    return;
                }
                // busy is cleared before the callback runs, so the callback may start new work.
                hostActivity.busy = false;
                failure.accept(failedResult);
                return;
            }
            case 5: {
                MainActivity hostActivity = this.activity;
                ChatSession chatSession = (ChatSession)this.payload;
                List pagedEntries = (List)this.value;
                int sessionGeneration = this.index;
                hostActivity.loadPage(chatSession, pagedEntries, sessionGeneration + 1);
                return;
            }
            case 6: {
                MainActivity hostActivity = this.activity;
                ScrollView scrollContainer = (ScrollView)this.payload;
                View bubble = (View)this.value;
                int offset = this.index;
                // Scrolls only if the container is still the current message scroll and the bubble
                // is still a child of the message list.
                if (hostActivity.messageScroll != scrollContainer || bubble.getParent() != hostActivity.messageList) {
                    return;
                }
                // Places the bubble's top offset pixels below the viewport top. For example, a top
                // of 900 with an offset of 120 scrolls to y = 780.
                scrollContainer.scrollTo(0, bubble.getTop() - offset);
                return;
            }
            default: {
                boolean active;
                MainActivity hostActivity = this.activity;
                ChatSession chatSession = (ChatSession)this.payload;
                int sessionGeneration = this.index;
                String queuedMessage = (String)this.value;
                Exception failure = null;
                active = false;
                try {
                    // Registers the token only for the current, signed-in session, and only when
                    // notifications are enabled. A failure turns active back to false.
                    active = hostActivity.started && hostActivity.session == chatSession && sessionGeneration == hostActivity.generation && chatSession.isSignedIn() && PushService.notificationsEnabled(hostActivity);
                    if (active) {
                        chatSession.registerPushToken(queuedMessage);
                    }
                }
                catch (Exception e) {
                    failure = e;
                    active = false;
                }
                // The result is reported even when nothing was registered, carrying the failure,
                // if any, and whether registration ran.
                hostActivity.handler.post(new SessionStateUpdate(hostActivity, chatSession, sessionGeneration, failure, active));
            }
        }
    }
}
