/*
 * Hands an asynchronous entry result back to the UI. accept casts the delivered object to a
 * ChatEngine.Entry and posts a mode 1 MainUiTask to the activity's handler. That task carries the
 * session, generation, original entry and reaction choice captured when the consumer was built.
 */
package app.jalrera.android;

import java.util.function.Consumer;

public final class EntryResultConsumer implements Consumer {
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final ChatEngine.Entry entry;
    public final MainActivity.ReactionChoice choice;

    public EntryResultConsumer(MainActivity activity, ChatSession session, int generation, ChatEngine.Entry entry, MainActivity.ReactionChoice choice) {
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.entry = entry;
        this.choice = choice;
    }

    @Override
    public final void accept(Object object) {
        ChatEngine.Entry result = (ChatEngine.Entry)object;
        MainActivity host = this.activity;
        host.handler.post(new MainUiTask(host, session, generation, this.entry, choice, result, 1));
    }
}
