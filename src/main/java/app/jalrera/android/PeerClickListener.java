package app.jalrera.android;

import android.view.View;

import app.jalrera.crypto.ChatEnvelope;

/**
 * Mode 0 selects the peer in place. Every other mode opens the chat with that peer.
 */
public final class PeerClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ChatEngine.Peer peer;

    public PeerClickListener(MainActivity mainActivity, ChatEngine.Peer peer, int mode) {
        this.mode = mode;
        this.activity = mainActivity;
        this.peer = peer;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0:
                ChatEngine.Peer peer = this.peer;
                MainActivity mainActivity = this.activity;
                ChatEnvelope.Expiry[] expiryArr = MainActivity.EXPIRY_VALUES;
                mainActivity.selectPeer(peer);
                return;
            default:
                ChatEngine.Peer peer2 = this.peer;
                MainActivity mainActivity2 = this.activity;
                ChatEnvelope.Expiry[] expiryArr2 = MainActivity.EXPIRY_VALUES;
                // Only the user id is passed on, so the chat is looked up by id.
                mainActivity2.openChat(peer2.userId());
                return;
        }
    }
}
