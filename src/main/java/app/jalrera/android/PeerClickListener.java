/*
 * Handles a tap on a peer. Mode 0 passes the whole Peer to MainActivity.selectPeer, and any other
 * mode opens the chat by the peer's user id alone.
 */
package app.jalrera.android;

import android.view.View;

public final class PeerClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ChatEngine.Peer peer;

    public PeerClickListener(MainActivity activity, ChatEngine.Peer peer, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.peer = peer;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                activity.selectPeer(peer);
                return;
            default:
                activity.openChat(peer.userId());
                return;
        }
    }
}
