/*
 * Builds a bulk confirmation for the contacts selected in MainActivity: kind 0 asks to clear their
 * chats, and any other kind asks to remove them. Both paths close the open dialog and clear the
 * selection first. A single selected contact goes to the activity's one-contact confirmation. A
 * larger selection gets a dialog whose positive button hands the list to a click listener.
 */
package app.jalrera.android;

import java.util.ArrayList;

/** Asks to clear the chats of, or remove, the selected contacts. */
public final class SelectionActionTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ArrayList selected;

    public SelectionActionTask(MainActivity activity, ArrayList selected, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.selected = selected;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                    // The raw list is read as ChatEngine.Peer elements, so any other element fails
                    // with ClassCastException when it is used.
                    final ArrayList<ChatEngine.Peer> targets = this.selected;
                    activity.closeDialog();
                    activity.clearSelection();
                    if (targets.size() == 1) {
                        activity.confirmClearChat(targets.get(0));
                        break;
                    }
                    final ChatSession session = activity.session;
                    // The session and generation are captured when the dialog is built and travel
                    // with the listener; they are not read again at click time.
                    final int generation = activity.generation;
                    // No dialog appears when there is no session, a clear is already running or
                    // the activity is locked.
                    if (session == null || activity.clearInProgress || !activity.unlocked) {
                        break;
                    }
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "Clear " + targets.size() + " chats?";
                    builder.message = "Remove the messages and unsent items of " + MainActivity.formatNames(targets)
                        + " from this phone? The contacts stay, and the other people's copies are unchanged.";
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton(
                        "Clear", new DialogClickListener(activity, session, generation, targets, 1));
                    activity.showDialog(new AlertDialogWrapper(builder));
                    break;
                }
            default: {
                    final ArrayList<ChatEngine.Peer> targets = this.selected;
                    activity.closeDialog();
                    activity.clearSelection();
                    if (targets.size() == 1) {
                        activity.confirmRemoveContact(targets.get(0));
                        break;
                    }
                    final ChatSession session = activity.session;
                    // Removal checks only for a session and the unlocked state.
                    if (session == null || !activity.unlocked) {
                        break;
                    }
                    DialogBuilder builder = new DialogBuilder(activity);
                    builder.title = "Remove " + targets.size() + " contacts?";
                    builder.message = "Remove " + MainActivity.formatNames(targets)
                        + "? Their messages on this phone and the saved identities will be erased.";
                    builder.setNegativeButton("Cancel", null);
                    builder.setPositiveButton(
                        "Remove", new DialogClickListener2(activity, targets, session, 3));
                    activity.showDialog(new AlertDialogWrapper(builder));
                    break;
                }
        }
    }
}
