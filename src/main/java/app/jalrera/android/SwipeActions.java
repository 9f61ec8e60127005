package app.jalrera.android;

/** Buttons revealed by swiping a chat-list row (SwipeRowLayout). */
public final class SwipeActions {
    private SwipeActions() {}

    public record Action(String label, int icon, int color, Runnable run) {}
}
