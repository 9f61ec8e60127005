/*
 * Runnable that renders a captured peer sync snapshot into the main activity and skips the work
 * when that snapshot is no longer current. A full reload clears the pending flag and notifies the
 * activity. It then either scrolls to the latest entry or shows the jump button when unread
 * entries remain. A partial refresh instead schedules the next open-chat refresh.
 */
package app.jalrera.android;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

public final class ChatRefreshTask implements Runnable {
    public final PeerSyncState snapshot;
    public final ArrayList entries;
    public final HashMap cache;
    public final HashMap others;
    public final MainActivity activity;
    public final boolean forceRefresh;

    public ChatRefreshTask(MainActivity activity, PeerSyncState snapshot, boolean forceRefresh,
                           ArrayList entries, HashMap cache, HashMap others) {
        this.activity = activity; this.snapshot = snapshot; this.forceRefresh = forceRefresh;
        this.entries = entries; this.cache = cache; this.others = others;
    }

    @Override public void run() {
        MainActivity m = activity;
        PeerSyncState s = snapshot;
        boolean fullReload = forceRefresh;
        ArrayList entries = this.entries;
        HashMap cache = this.cache;
        HashMap others = this.others;
        try {
            // Returning here still clears the cache in the finally block, but it skips the delayed
            // reschedule below, so a stale snapshot ends this refresh chain.
            if (!m.isCurrent(s.generation, s.token)) return;
            if (fullReload) m.reloadPending = false;
            m.renderEntries(s.conversation, entries, cache, s.metadata, others);
            m.hasUnread = s.unreadCount > 0;
            if (fullReload) m.onConversationReloaded(s.conversation);
            if (fullReload && m.atBottom) m.scrollToLatest(s.conversation);
            else if (fullReload && m.hasUnread) {
                View jump = m.jumpButton;
                if (jump != null) jump.setVisibility(View.VISIBLE);
            }
        } finally { cache.clear(); }
        if (!fullReload) m.handler.postDelayed(m::refreshOpenChat, MainActivity.REFRESH_DELAY_MS);
    }
}
