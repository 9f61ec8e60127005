package app.jalrera.android;

/** On the UI thread after ImageLoadTask filled a slot of a message: redraws that message's chat. */
public final class EntriesLoadedTask implements Runnable {
    public final MainActivity activity;
    public final ChatMessage message;
    public final ChatSession session;
    public final int generation;

    public EntriesLoadedTask(MainActivity activity, ChatMessage message, ChatSession session, int generation) {
        this.activity = activity;
        this.message = message;
        this.session = session;
        this.generation = generation;
    }

    @Override public void run() {
        if (activity.isCurrent(session, generation) && !message.wiped) activity.refreshChat(message.peer);
    }
}
