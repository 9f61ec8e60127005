package app.jalrera.android;

/** Edits the text of an own direct message: the peer gets an edit control, the local copy changes. */
public final class EntryTextTask implements ThrowingRunnable {
    public final MainActivity activity;
    public final ChatEngine.Entry entry;
    public final String text;

    public EntryTextTask(MainActivity activity, ChatEngine.Entry entry, String text) {
        this.activity = activity;
        this.entry = entry;
        this.text = text;
    }

    @Override public void run() {
        var session = activity.session;
        if (session == null) throw new IllegalStateException("Unlock first");
        session.editEntry(entry, text);
    }
}
