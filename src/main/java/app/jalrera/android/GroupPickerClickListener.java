/*
 * Handles the confirm of a multi-select dialog that lists peers and then groups in one boolean
 * selection. It splits the ticks into direct peers and groups. If the activity has a session and
 * anything is ticked, it runs a BroadcastTask that sends the entry and text to them with the
 * activity's current expiry, followed by a ChatActionTask2 given the same lists.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;
import java.util.List;

public final class GroupPickerClickListener implements DialogInterface.OnClickListener {
    public final ArrayList peers;
    public final ArrayList groups;
    public final boolean[] selection;
    public final MainActivity activity;
    public final ChatEngine.Entry entry;
    public final String text;

    public GroupPickerClickListener(MainActivity activity, ChatEngine.Entry entry, String text, ArrayList peers, ArrayList groups, boolean[] selection) {
        this.activity = activity;
        this.entry = entry;
        this.text = text;
        this.peers = peers;
        this.groups = groups;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        MainActivity host = activity;
        ChatEngine.Entry entry = this.entry;
        ArrayList peers = this.peers;
        ArrayList groups = this.groups;
        boolean[] selected = selection;
        ChatSession session = host.session;
        // Session and expiry are read at click time, so changes made while the dialog was open
        // take effect.
        ChatEnvelope.Expiry expiry = host.selectedExpiry;
        ArrayList<ChatEngine.Peer> direct = new ArrayList<>();
        ArrayList<GroupChat.Conversation> inSelectedGroups =
                new ArrayList<>();
        // The selection lists the peers first, then the groups.
        for (int p = 0; p < peers.size(); p++) {
            if (selected[p]) {
                direct.add((ChatEngine.Peer) peers.get(p));
            }
        }
        for (int g = 0; g < groups.size(); ++g) {
            // Group g sits at index peers.size() + g. With 2 peers and 3 groups, indices 2 to 4
            // are the groups, so selection must have at least peers.size() + groups.size()
            // entries.
            if (selected[peers.size() + g]) {
                inSelectedGroups.add((GroupChat.Conversation) groups.get(g));
            }
        }
        // && binds tighter than ||, so this returns when there is no session, or when both lists
        // are empty.
        if (session == null
                || direct.isEmpty() && inSelectedGroups.isEmpty()) {
            return;
        }
        // Both tasks receive this same one-element array, so a value either one writes into
        // copied[0] is visible to the other.
        int[] copied = {0};
        activity.runTask(new BroadcastTask(entry, session, text, direct,
                        expiry, copied, inSelectedGroups),
                new ChatActionTask2(host, direct, inSelectedGroups,
                        copied, 5));
    }
}
