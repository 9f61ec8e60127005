package app.jalrera.android;

/**
 * Background work on one contact. Kind 3 mutes (enabled) or unmutes its chat; kind 11 removes the
 * contact of the activity's session with its history.
 */
public final class PeerTask implements ThrowingRunnable {
    public final int kind;
    public final Object owner;
    public final ChatEngine.Peer peer;
    public final boolean enabled;

    public PeerTask(int kind, MainActivity activity, ChatEngine.Peer peer) {
        this.kind = kind;
        this.owner = activity;
        this.peer = peer;
        this.enabled = false;
    }

    public PeerTask(ChatSession session, ChatEngine.Peer peer, boolean enabled, int kind) {
        this.kind = kind;
        this.owner = session;
        this.peer = peer;
        this.enabled = enabled;
    }

    @Override public void run() {
        switch (kind) {
            case 3 -> new AccountSessionOperation((ChatSession) owner, peer, enabled, 3).run();
            default -> {
                var session = ((MainActivity) owner).session;
                if (session == null) throw new IllegalStateException("Unlock first");
                session.removeContact(peer);
            }
        }
    }
}
