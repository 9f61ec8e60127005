/*
 * Shows a multi-choice "Forward to" dialog for one entry and its text, listing peer names and then
 * group names, unless the activity has moved to another session or generation since the task was
 * built. The choice listener and the Forward button's listener are handed the same checked array.
 */
package app.jalrera.android;

import java.util.ArrayList;

/** Opens the "Forward to" list (contacts first, then groups) once the destinations are loaded. */
public final class ForwardPickerTask implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final ChatEngine.Entry entry;
    public final String text;
    public final ArrayList<ChatEngine.Peer> peers;
    public final ArrayList<GroupChat.Conversation> groups;

    public ForwardPickerTask(MainActivity activity, ChatSession session, int generation, ChatEngine.Entry entry, String text,
            ArrayList<ChatEngine.Peer> peers, ArrayList<GroupChat.Conversation> groups) {
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.entry = entry;
        this.text = text;
        this.peers = peers;
        this.groups = groups;
    }

    @Override public void run() {
        // A task queued under an older session or generation returns without showing anything.
        if (!activity.isCurrent(session, generation)) return;
        var names = new CharSequence[peers.size() + groups.size()];
        for (int i = 0; i < peers.size(); i++) names[i] = peers.get(i).name();
        // Group rows follow peer rows, so with 2 peers and 3 groups the groups fill indices 2 to
        // 4.
        for (int i = 0; i < groups.size(); i++) names[peers.size() + i] = groups.get(i).name();
        // All rows start unchecked, and this one array is shared by both listeners below.
        var checked = new boolean[names.length];
        var builder = new DialogBuilder(activity);
        builder.title = "Forward to";
        builder.items = names;
        builder.checked = checked;
        builder.multiChoiceListener = new MultiChoiceListener(checked);
        builder.setNegativeButton("Cancel", null);
        builder.setPositiveButton("Forward", new GroupPickerClickListener(activity, entry, text, peers, groups, checked));
        var dialog = new AlertDialogWrapper(builder);
        dialog.setOnShowListener(new DisablePositiveOnShow(dialog));
        activity.showDialog(dialog);
    }
}
