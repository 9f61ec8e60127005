package app.jalrera.android;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

/** Consumer dispatching on a tag: 0 collects the states of outgoing non-group
 *  entries by id; any other tag records a boolean result on a PhotoSessionState. */
public final class TaggedConsumer implements Consumer {
    public final int tag;
    public final Object target;

    public TaggedConsumer(Object target, int tag) {
        this.tag = tag;
        this.target = target;
    }

    @SuppressWarnings("unchecked")
    @Override public final void accept(Object x) {
        if (tag == 0) {
            Map<java.util.UUID, String> states = (LinkedHashMap<java.util.UUID, String>) target;
            ChatEngine.Entry entry = (ChatEngine.Entry) x;
            // Incoming and group entries are skipped. A repeated id overwrites the value but keeps
            // its first position.
            if (entry.outgoing() && entry.groupEpoch() == null) states.put(entry.id(), entry.state());
            return;
        }
        PhotoSessionState state = (PhotoSessionState) target;
        // A null argument throws on unboxing.
        boolean result = (Boolean) x;
        state.lastResult = result;
        // A false result marks the state as failed.
        if (!result) state.stopped = true;
    }
}
