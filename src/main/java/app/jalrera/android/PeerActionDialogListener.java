package app.jalrera.android;

import android.content.DialogInterface;

/**
 * Runs a PeerOperation on the peer: kind 0 uses operation 2 with callback 5, and other kinds use
 * operation 3 with callback 12.
 */
public final class PeerActionDialogListener implements DialogInterface.OnClickListener {

    private final int kind;
    private final MainActivity activity;
    private final ChatSession session;
    private final ChatEngine.Peer peer;

    public PeerActionDialogListener(MainActivity activity, ChatSession session, ChatEngine.Peer peer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
        this.peer = peer;
    }

    @Override public void onClick(DialogInterface dialog, int item) {
        switch (kind) {
        case 0: {
            activity.runTask(new PeerOperation(session, peer, 2),
                    new MainActivityTask2(activity, 5));
            return;
        }
        default: {
            // If the account was switched while the dialog was open, nothing runs; kind 0 has no
            // such check.
            if (activity.session != session) return;
            activity.runTask(new PeerOperation(session, peer, 3),
                    new MainActivityTask2(activity, 12));
            return;
        }
        }
    }
}
