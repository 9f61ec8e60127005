/*
 * Dialog button handler bound to one peer and a mode chosen at construction: mode 0 hands a
 * DeferredAction of kind 11 and a MainActivityTask2 of kind 6 to activity.runTask, and any other
 * mode calls removePeer at once. The clicked button index is not consulted.
 */
package app.jalrera.android;

import android.content.DialogInterface;

// Listener used by the buttons in this screen.
public final class PeerDialogClickListener implements DialogInterface.OnClickListener
{
    public final int mode;
    public final MainActivity activity;
    public final ChatEngine.Peer peer;
    public PeerDialogClickListener(MainActivity activity, ChatEngine.Peer peer, int mode)
    {
        this.mode = mode;
        this.activity = activity;
        this.peer = peer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        switch (mode)
        {
            case 0:
                activity.runTask(new DeferredAction(11, activity, peer), new MainActivityTask2(activity, 6));
                break;
            default:
                activity.removePeer(peer);
                break;
        }
    }
}
