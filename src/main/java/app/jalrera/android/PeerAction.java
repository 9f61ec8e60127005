package app.jalrera.android;

/** An action waiting for one peer; IdMatcher kind 5 runs it for the matching peer. */
public final class PeerAction {
    public final ChatEngine.Peer peer;
    public final Runnable action;

    public PeerAction(ChatEngine.Peer peer, Runnable action) {
        this.peer = peer;
        this.action = action;
    }

    public void perform() {
        action.run();
    }
}
