package app.jalrera.android;

import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

import com.google.android.material.checkbox.MaterialCheckBox;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One listener for four dialog actions, chosen by kind. The Object fields hold different types for
 * each kind and are cast back in onClick.
 */
public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object view;
    public final Object data;
    public final Object view0;
    public final Object context;

    /**
     * Builds kind 3, the default branch: conversation in view, toggle in view0, dialog in data,
     * action in context.
     */
    public ActionClickListener2(MainActivity activity, ChatSession conversation, MaterialCheckBox replyPrivately, AlertDialogWrapper dialog, Runnable action) {
        this.kind = 3;
        this.activity = activity;
        this.view = conversation;
        this.view0 = replyPrivately;
        this.data = dialog;
        this.context = action;
    }

    @Override
    public void onClick(View v) {
        switch (kind) {
            case 0 -> {
                MainActivity activity = this.activity;
                Ui.Field text = (Ui.Field) view;
                AlertDialogWrapper dialog = (AlertDialogWrapper) data;
                ChatEngine.Entry original = (ChatEngine.Entry) view0;
                ChatEngine.Peer author = (ChatEngine.Peer) context;
                String body = text.input().getText().toString();
                // The emptiness check trims, but the untrimmed body is what gets sent. A blank
                // body leaves the dialog open with the error.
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
                boolean[] picked = (boolean[]) view;
                List<ChatEngine.Peer> peers = (List<ChatEngine.Peer>) data;
                ChatSession conversation = (ChatSession) view0;
                UUID groupId = (UUID) context;
                List<ChatEngine.Peer> recipients = new ArrayList<>();
                // picked and peers are parallel by index, so picked must not be longer than peers.
                for (int peerIndex = 0; peerIndex < picked.length; peerIndex++)
                    if (picked[peerIndex])
                        recipients.add(peers.get(peerIndex));
                // With nothing ticked, no task runs.
                if (!recipients.isEmpty())
                    activity.runTask(new GroupMembersTask(conversation, groupId, recipients),
                            new PeerActionTask(activity, groupId, 2));
            }
            case 2 -> {
                MainActivity activity = this.activity;
                MaterialCheckBox toggle = (MaterialCheckBox) view;
                ChatSession conversation = (ChatSession) view0;
                ChatEngine.Peer peer = (ChatEngine.Peer) context;
                AlertDialogWrapper dialog = (AlertDialogWrapper) data;
                // With the toggle off, the click does nothing and the dialog stays open.
                if (!toggle.isChecked()) {
                    return;
                }
                activity.runTask(new PeerOperation(conversation, peer, 6),
                        new MainTask(12, activity, dialog));
            }
            default -> {
                MainActivity activity = this.activity;
                ChatSession owner = (ChatSession) view;
                MaterialCheckBox alsoMine = (MaterialCheckBox) view0;
                AppCompatDialog dialog = (AlertDialogWrapper) data;
                Runnable deleteEverywhere = (Runnable) context;
                // Act only while the UI is live, the session is still the one the dialog was
                // opened for, the toggle is on and no task is running. The flag is set before the
                // dialog is dismissed and the action runs.
                if (activity.active && activity.session == owner
                        && alsoMine.isChecked() && !activity.busy) {
                    activity.deleteEverywhereConfirmed = true;
                    dialog.dismiss();
                    deleteEverywhere.run();
                }
            }
        }
    }

    /**
     * Builds kind 2: toggle in view, conversation in view0, author in context, dialog in data.
     */
    public ActionClickListener2(MainActivity activity, MaterialCheckBox replyPrivately, ChatSession conversation, ChatEngine.Peer author, AlertDialogWrapper dialog) {
        this.kind = 2;
        this.activity = activity;
        this.view = replyPrivately;
        this.view0 = conversation;
        this.context = author;
        this.data = dialog;
    }

    /**
     * Used for kinds 0 and 1. Kind 1 puts the picked array in field, peers in layout, the
     * conversation in entry and the group id in peer.
     */
    public ActionClickListener2(MainActivity activity, Object field, Object layout, Object entry, Object peer, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.view = field;
        this.data = layout;
        this.view0 = entry;
        this.context = peer;
    }
}
