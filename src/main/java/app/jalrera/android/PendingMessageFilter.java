package app.jalrera.android;

import java.util.function.Predicate;

/** Matches a pending outgoing message that belongs to the chat open on the activity. */
public final class PendingMessageFilter implements Predicate<ChatMessage> {
    public final MainActivity activity;
    public final int mode;

    public PendingMessageFilter(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override public boolean test(ChatMessage message) {
        return message.peer.userId().equals(activity.openPeerId);
    }
}
