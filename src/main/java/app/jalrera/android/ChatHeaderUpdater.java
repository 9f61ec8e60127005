/*
 * Carries chat data that was loaded earlier and applies it to the activity when run, but only
 * while the activity is still active, on the same session and chat index, and not closing. If an
 * overlay is showing, it only refreshes the list. Otherwise it clears the busy state, then either
 * closes a visible chat when the session is not open, or updates the open chat's header when the
 * list version still matches.
 */
package app.jalrera.android;

import android.widget.TextView;

import java.util.Objects;
import java.util.UUID;

/** Applies a loaded peer and conversation to the open chat, if the activity state still matches. */
public final class ChatHeaderUpdater implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int chatIndex;
    /**
     * Compared with the activity's list version; a mismatch means the list changed after this data
     * was loaded, so no chat or header update is applied.
     */
    public final int listVersion;
    public final MainActivity.ChatListContents contents;
    public final UUID targetId;
    public final ChatEngine.Peer peer;
    public final GroupChat.Conversation conversation;
    public final String title;
    public final boolean showDetails;

    public ChatHeaderUpdater(MainActivity activity, ChatSession session, int chatIndex, int listVersion, MainActivity.ChatListContents contents, UUID targetId, ChatEngine.Peer peer, GroupChat.Conversation conversation, String title, boolean showDetails) {
        this.activity = activity;
        this.session = session;
        this.chatIndex = chatIndex;
        this.listVersion = listVersion;
        this.contents = contents;
        this.targetId = targetId;
        this.peer = peer;
        this.conversation = conversation;
        this.title = title;
        this.showDetails = showDetails;
    }

    @Override
    public final void run() {
        // Ignore results that belong to an older session or chat.
        if (activity.active && activity.session == session && chatIndex == activity.chatIndex && !activity.closing) {
            // With an overlay up, only the list is refreshed and the busy state is left unchanged.
            if (activity.activeOverlay != null) {
                activity.refreshList(false);
                return;
            }
            // Cleared before branching, so it is reset whether the chat gets closed, the list is
            // shown or nothing else changes.
            activity.setBusy(false);
            // A locked session closes any visible chat and refreshes the list; with no chat open,
            // nothing more happens.
            if (!session.isOpen()) {
                if (activity.chatVisible || activity.chatPanel != null) {
                    activity.closeChat();
                    activity.refreshList(false);
                    return;
                }
            } else if (listVersion == activity.listVersion) {
                if (activity.openChatId == null) {
                    // The loaded list contents are shown only when a chat panel exists and no
                    // search query is set, so search results stay in place.
                    if (activity.chatPanel != null && activity.searchState.query == null) {
                        activity.showChatList(contents, true);
                    }
                    return;
                }
                // Objects.equals accepts a null targetId; data loaded for a chat other than the
                // open one is ignored.
                if (Objects.equals(targetId, activity.openChatId)) {
                    if (peer == null) {
                        // The open chat's peer no longer exists.
                        UUID openChatId = activity.openChatId;
                        activity.openChats.remove(openChatId);
                        activity.closeChat();
                        activity.openChatId = null;
                        activity.refreshList(false);
                        return;
                    }
                    activity.openPeer = peer;
                    activity.openGroup = conversation;
                    // contentEquals compares against the current text, so setText runs only when
                    // the name differs.
                    if (activity.titleView != null && !peer.name().contentEquals(activity.titleView.getText())) {
                        activity.titleView.setText(peer.name());
                    }
                    // Subtitle and details visibility change only for group conversations; for a
                    // direct chat they keep their earlier values.
                    if (conversation != null) {
                        TextView view = activity.subtitleView;
                        if (view != null && !title.contentEquals(view.getText())) {
                            activity.subtitleView.setText(title);
                        }
                        activity.setDetailsVisible(showDetails);
                    }
                    // The override is cleared before updateHeader runs, and the status is then
                    // updated from the loaded peer.
                    activity.headerOverride = null;
                    activity.updateHeader();
                    activity.updateStatus(peer);
                }
            }
        }
    }
}
