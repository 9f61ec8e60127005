/*
 * One click-listener class serves four confirm dialogs. kind picks the branch and four untyped
 * slots hold that branch's arguments. Each branch casts the slots back to fixed types, so a slot
 * filled in the wrong order fails with ClassCastException only at click time. Kind 0 validates
 * edited text and runs an entry edit. Kind 1 gathers the ticked peers and runs a group-members
 * task. Kind 2 runs a peer operation only when its box is ticked. Any other kind runs a stored
 * deletion action once several activity checks pass.
 */
package app.jalrera.android;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DialogConfirmClickListener implements View.OnClickListener {
    /**
     * Selects the onClick branch: 0, 1, 2, or any other value for the default branch.
     */
    public final int kind;
    public final MainActivity activity;
    public final Object first;
    public final Object second;
    public final Object third;
    public final Object fourth;

    /**
     * Builds kind 3, the default branch: conversation in first, toggle in third, dialog in second,
     * action in fourth.
     */
    public DialogConfirmClickListener(MainActivity activity, ChatSession conversation, MaterialCheckBox replyPrivately, AlertDialogWrapper dialog, Runnable action) {
        this.kind = 3;
        this.activity = activity;
        this.first = conversation;
        // third and second are filled out of parameter order, matching the casts in the default
        // branch.
        this.third = replyPrivately;
        this.second = dialog;
        this.fourth = action;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> {
                MainActivity activity = this.activity;
                Ui.Field text = (Ui.Field) first;
                AlertDialogWrapper dialog = (AlertDialogWrapper) second;
                ChatEngine.Entry original = (ChatEngine.Entry) third;
                ChatEngine.Peer author = (ChatEngine.Peer) fourth;
                String body = text.input().getText().toString();
                // Because of trim(), text made only of spaces is refused too. The dialog stays
                // open with the error shown.
                if (body.trim().isEmpty()) {
                    text.layout().setError("Message cannot be empty");
                    return;
                }
                dialog.dismiss();
                activity.runTask(new EntryTextTask(activity, original, body),
                        new ContactActionTask(activity, author, 6));
            }
            case 1 -> {
                MainActivity activity = this.activity;
                boolean[] picked = (boolean[]) first;
                List<ChatEngine.Peer> peers = (List<ChatEngine.Peer>) second;
                ChatSession conversation = (ChatSession) third;
                UUID groupId = (UUID) fourth;
                List<ChatEngine.Peer> recipients = new ArrayList<>();
                // picked and peers are parallel lists, where picked[i] ticks peers.get(i), so
                // picked must not be longer than peers. For example, picked {false, true, true}
                // with three peers sends the second and third.
                for (int peerIndex = 0; peerIndex < picked.length; peerIndex++)
                    if (picked[peerIndex])
                        recipients.add(peers.get(peerIndex));
                // When nothing is ticked, no task runs and this branch does not dismiss anything.
                if (!recipients.isEmpty())
                    activity.runTask(new GroupMembersTask(conversation, groupId, recipients),
                            new PeerActionTask(activity, groupId, 2));
            }
            case 2 -> {
                MainActivity activity = this.activity;
                MaterialCheckBox toggle = (MaterialCheckBox) first;
                ChatSession conversation = (ChatSession) third;
                ChatEngine.Peer peer = (ChatEngine.Peer) fourth;
                AlertDialogWrapper dialog = (AlertDialogWrapper) second;
                // An unticked box makes the click a no-op. The dialog is not dismissed here but
                // handed to MainTask instead.
                if (!toggle.isChecked()) {
                    return;
                }
                activity.runTask(new PeerOperation(conversation, peer, 6),
                        new MainTask(12, activity, dialog));
            }
            default -> {
                MainActivity activity = this.activity;
                ChatSession owner = (ChatSession) first;
                MaterialCheckBox alsoMine = (MaterialCheckBox) third;
                AppCompatDialog dialog = (AlertDialogWrapper) second;
                Runnable deleteEverywhere = (Runnable) fourth;
                // All four conditions are read at click time: the activity is active, it is still
                // on the session the dialog was built for, the box is ticked, and no task is busy.
                // If any fails, the click is ignored and the dialog stays up.
                if (activity.active && activity.session == owner
                        && alsoMine.isChecked() && !activity.busy) {
                    // The flag is raised before dismiss and run, so it is already true while
                    // deleteEverywhere executes.
                    activity.deleteEverywhereConfirmed = true;
                    dialog.dismiss();
                    deleteEverywhere.run();
                }
            }
        }
    }

    /**
     * Builds kind 2: toggle in first, conversation in third, author in fourth, dialog in second.
     */
    public DialogConfirmClickListener(MainActivity activity, MaterialCheckBox replyPrivately, ChatSession conversation, ChatEngine.Peer author, AlertDialogWrapper dialog) {
        this.kind = 2;
        this.activity = activity;
        this.first = replyPrivately;
        this.third = conversation;
        this.fourth = author;
        this.second = dialog;
    }

    /**
     * Used for kinds 0 and 1. Kind 1 puts the picked array in first, peers in second, the
     * conversation in third and the group id in fourth.
     */
    public DialogConfirmClickListener(MainActivity activity, Object first, Object second, Object third, Object fourth, int kind) {
        // Nothing checks that kind matches the slot contents. The caller must supply the layout
        // that kind's branch casts to.
        this.kind = kind;
        this.activity = activity;
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }
}
