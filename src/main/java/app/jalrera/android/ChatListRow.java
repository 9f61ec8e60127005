package app.jalrera.android;

import android.widget.TextView;

/** Views and times of one rendered chat-list row, refreshed by the tick without a rebuild. */
public final class ChatListRow {
    public final TextView dateView;
    public final TextView timerView;
    public final TextView badge;
    public final ChatListModel.Summary summary;
    public final long lastActivityAt;
    public final long vanishAt;

    public ChatListRow(TextView dateView, TextView timerView, TextView badge, ChatListModel.Summary summary,
            long lastActivityAt, long vanishAt) {
        this.dateView = dateView;
        this.timerView = timerView;
        this.badge = badge;
        this.summary = summary;
        this.lastActivityAt = lastActivityAt;
        this.vanishAt = vanishAt;
    }
}
