package app.jalrera.android;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/** Mutable state kept for one peer of an account session. */
public final class PeerSyncState {

    /**
     * session, generation, peer and flags are fixed at construction. Every collection starts
     * empty, and the counters and flags start at true, false and 0.
     */
    public final ChatSession session;
    public final int generation;
    public final ChatEngine.Peer peer;
    public final int flags;

    public final HashMap pendingByKey = new HashMap();
    public final ArrayList pendingList = new ArrayList();
    public final ArrayDeque queue = new ArrayDeque();
    public final HashSet seen = new HashSet();
    public final HashMap cache = new HashMap();
    public final HashMap index = new HashMap();
    public boolean fresh = true;
    public boolean active = false;
    public int attempts = 0;
    /** What ChatRefreshTask renders: the conversation, its metadata, a screen token and the unread count. */
    public Object conversation, metadata;
    public int token, unreadCount;

    public PeerSyncState(ChatSession session, int generation, ChatEngine.Peer peer, int flags) {
        this.session = session;
        this.generation = generation;
        this.peer = peer;
        this.flags = flags;
    }
}
