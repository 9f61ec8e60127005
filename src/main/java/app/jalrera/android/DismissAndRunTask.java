/*
 * Dismisses the first dialog in the array, then starts a pair of tasks through activity.runTask: a
 * DeleteMessageTask for the entry and a ContactActionTask for the peer. Both tasks get the same
 * mode, 0 when kind is 0 and 1 for any other kind.
 */
package app.jalrera.android;

/** Dismisses the dialog, then runs the delete task of the given kind for the entry. */
public final class DismissAndRunTask implements Runnable {
    public final int kind;

    public final MainActivity activity;

    /**
     * Only element 0 is used, and it is dismissed before the tasks start.
     */
    public final AlertDialogWrapper[] dialogs;

    public final ChatEngine.Entry entry;

    public final ChatEngine.Peer peer;

    public DismissAndRunTask(MainActivity activity, AlertDialogWrapper[] dialogs, ChatEngine.Entry entry, ChatEngine.Peer peer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.dialogs = dialogs;
        this.entry = entry;
        this.peer = peer;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        ChatEngine.Peer peer = this.peer;
        ChatEngine.Entry entry = this.entry;
        AlertDialogWrapper[] dialogs = this.dialogs;
        MainActivity activity = this.activity;
        switch (kind) {
            case 0:
                dialogs[0].dismiss();
                activity.runTask(new DeleteMessageTask(0, entry, activity), new ContactActionTask(activity, peer, 0));
                return;
            default:
                dialogs[0].dismiss();
                activity.runTask(new DeleteMessageTask(1, entry, activity), new ContactActionTask(activity, peer, 1));
                return;
        }
    }
}
