package app.jalrera.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One load of a conversation's history (HistoryLoadTask): what the screen showed before, and what
 * the load found — entries oldest first, how many older ones it skipped past the limit, sender
 * names of incoming group entries and the indexes of entries that changed.
 */
public final class HistoryLoad {
    public final ChatSession session;
    public final HashMap previous;
    public final int generation;
    public final ChatEngine.Peer peer;
    public final int limit;
    public final ArrayList entries = new ArrayList();
    public final Map senderNames = new HashMap();
    public final List changed = new ArrayList();
    public int skipped;

    public HistoryLoad(ChatSession session, HashMap previous, int generation, ChatEngine.Peer peer, int limit) {
        this.session = session;
        this.previous = previous;
        this.generation = generation;
        this.peer = peer;
        this.limit = limit;
    }
}
