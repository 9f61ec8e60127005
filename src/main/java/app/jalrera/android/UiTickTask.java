package app.jalrera.android;

import android.content.Context;

import java.time.ZoneId;
import java.util.Collection;
import java.util.Locale;

/**
 * Self-reposting tick: each run refreshes status, banners, timers, the chat list and expired
 * entries, then schedules itself again 250 ms later.
 */
public final class UiTickTask implements Runnable {
    public final MainActivity activity;

    public UiTickTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override public void run() {
        MainActivity activity = this.activity;
        activity.refreshStatusOnTick();
        activity.refreshBannersOnTick();
        activity.refreshTimersOnTick();
        long nextThreadVanish = Long.MAX_VALUE;
        if (activity.resumed && activity.chatListView != null && activity.openConversation == null) {
            MainActivity host = activity;
            long now = System.currentTimeMillis();
            if (now >= host.nextDeliveryAt) {
                // Cleared before the task is queued, so at most one DeliveryTask starts per due
                // time; without a session, nothing runs until nextDeliveryAt is set again.
                host.nextDeliveryAt = Long.MAX_VALUE;
                ChatSession current = host.session;
                if (current != null && host.chatListView != null && host.openConversation == null && host.resumed) {
                    int policyVersion = host.policyVersion;
                    host.runTask(new DeliveryTask(host, current, policyVersion, 0));
                }
            }
            if (now >= host.nextListRefreshAt) {
                // List dates and timers are rewritten at most every 15 s; a tick at 100000 ms sets
                // the next refresh to 115000.
                host.nextListRefreshAt = now + 15_000L;
                if (host.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("list-details", true)) {
                    for (ChatListRow item : (Collection<ChatListRow>) host.chatListRows.values()) {
                        String text = AppHelpers.formatMessageDate(item.lastActivityAt, now, ZoneId.systemDefault(), Locale.getDefault());
                        // Comparing first avoids resetting an identical label on every refresh.
                        if (!text.contentEquals(item.dateView.getText())) item.dateView.setText(text);
                        host.updateRowTimer(item, AppHelpers.formatTimeLeft(item.vanishAt, now), AppHelpers.describeNextVanish(item.vanishAt, now));
                    }
                }
            }
        }
        if (activity.session != null) {
            activity.session.activityTracker.update(System.currentTimeMillis());
        }
        if (!activity.reactionChoices.isEmpty()) {
            long now = System.currentTimeMillis();
            activity.reactionChoices.values().removeIf(new ExpiryFilter(now, 1));
        }
        activity.pendingMessages.removeIf(new ValuePredicate(8));
        if (activity.resumed && activity.messageList != null && System.currentTimeMillis() >= activity.nextMessageVanishAt) {
            long now = System.currentTimeMillis();
            // A one-element array lets the filter report whether any timer expired.
            boolean[] expiredAny = new boolean[] {false};
            activity.messageTimers.values().removeIf(new ExpiredItemFilter(this, now, expiredAny));
            // Drop message views whose due time has passed and remember the earliest remaining one.
            for (int child = activity.messageList.getChildCount() - 1; child >= 0; --child) {
                // Counting down keeps lower indexes valid after removeViewAt; children without a
                // Long tag are kept.
                Object tag = activity.messageList.getChildAt(child).getTag();
                if (!(tag instanceof Long dueTime)) continue;
                if (dueTime <= now) activity.messageList.removeViewAt(child);
                else nextThreadVanish = Math.min(nextThreadVanish, dueTime);
            }
            // Long.MAX_VALUE when no tagged view remains, so this block is skipped until the value
            // is set lower again.
            activity.nextMessageVanishAt = nextThreadVanish;
            if (expiredAny[0] && activity.openPeer != null) {
                activity.reloadConversation(activity.openPeer);
            }
        }
        // The loop ends once the activity is destroyed.
        if (!activity.isDestroyed()) activity.handler.postDelayed(this, 250L);
    }
}
