package app.jalrera.android;

/** Rows of the long-press message action sheet (MessageActionsDialog). */
public final class MessageActions {
    private MessageActions() {}

    /** One row; icon 0 means none, separated puts a thick divider above it. */
    public record Item(String label, int icon, boolean destructive, boolean separated, Runnable action) {}
}
