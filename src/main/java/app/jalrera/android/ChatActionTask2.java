/*
 * Runs one of several chat screen actions chosen by mode, with primary, secondary and extra
 * carrying that action's inputs, each case casting them to the types it needs. Modes 0 to 3 build
 * UI on the activity: a member removal confirmation, a username change, a message edit dialog and
 * the overflow menu of the open chat. Mode 4 fetches and checks remote settings and posts the
 * outcome to activity.handler. Any other mode reports how a forward went and refreshes the open
 * chat.
 */
package app.jalrera.android;

import android.os.Handler;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

public final class ChatActionTask2 implements Runnable {
    /**
     * Selects the switch case in run; any value other than 0 to 4 takes the forward-result path,
     * which expects two lists and an int array.
     */
    public final int mode;
    public final MainActivity activity;
    public final Object primary;
    public final Object secondary;
    public final Object extra;

    public ChatActionTask2(MainActivity activity, Object primary, Object secondary, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.primary = primary;
        this.secondary = secondary;
        this.extra = extra;
    }

    @Override
    public void run() {
        MainActivity activity = this.activity;
        switch (mode) {
            case 0: {
                GroupChat.Member member = (GroupChat.Member) primary;
                ChatSession session = (ChatSession) secondary;
                UUID conversation = (UUID) extra;
                activity.dismissPopups();
                DialogBuilder builder = new DialogBuilder(activity);
                builder.title = "Remove member?";
                builder.message = member.name();
                builder.setNegativeButton("Cancel", null);
                // Confirming hands the member, session, activity and conversation to
                // ReportDialogClickListener in its mode 1, while Cancel only closes the dialog.
                builder.setPositiveButton("Remove",
                        new ReportDialogClickListener(1, member, session, activity, conversation));
                activity.showDialog(new AlertDialogWrapper(builder));
                return;
            }
            case 1: {
                Ui.Field field = (Ui.Field) primary;
                ChatSession session = (ChatSession) secondary;
                TextView label = (TextView) extra;
                final String username;
                try {
                    // normalizeUsername throws IllegalArgumentException for input it rejects; that
                    // case shows the rule under the field and starts no task.
                    username = ChatSession.normalizeUsername(field.input().getText().toString());
                } catch (IllegalArgumentException e) {
                    field.layout().setError("Use 3-32 lowercase letters, numbers, underscores or hyphens");
                    return;
                }
                // runFieldTask gets the account change (AccountChangeOperation mode 0 with the
                // normalized name) and MainActivityTask mode 3, which receives the label, session
                // and field.
                activity.runFieldTask(field, new AccountChangeOperation(session, username, 0),
                        new MainActivityTask(label, session, field, 3));
                return;
            }
            case 2: {
                ChatEngine.Peer peer = (ChatEngine.Peer) primary;
                ChatEngine.Entry entry = (ChatEngine.Entry) secondary;
                String currentText = (String) extra;

                Ui.Field field = activity.ui.textField(InputType.TYPE_CLASS_TEXT
                        | InputType.TYPE_TEXT_FLAG_MULTI_LINE, "Message");
                field.input().setText(currentText);
                field.input().setMaxLines(6);
                // Input is capped at 4096 characters by a standard LengthFilter wrapped in
                // ActivityLengthFilter together with the activity.
                field.input().setFilters(new InputFilter[] {
                        new ActivityLengthFilter(activity, new InputFilter.LengthFilter(4096))});
                LinearLayout content = activity.newColumn();
                content.setPadding(activity.dp(20), 0, activity.dp(20), 0);
                content.addView(field.view());
                DialogBuilder builder = new DialogBuilder(activity);
                builder.title = "Edit message";
                builder.customView = content;
                builder.setNegativeButton("Cancel", null);
                // Save gets no click handler here; DialogShowListener2 mode 4 is set as the
                // on-show listener with the dialog, field, entry and peer, so Save is wired once
                // the dialog is shown.
                builder.setPositiveButton("Save", null);
                AlertDialogWrapper dialog = new AlertDialogWrapper(builder);
                dialog.setOnShowListener(new DialogShowListener2(activity, dialog, field, entry, peer, 4));
                activity.showDialog(dialog);
                return;
            }
            case 3: {
                GroupChat.Conversation group = (GroupChat.Conversation) primary;
                ChatEngine.Peer peer = (ChatEngine.Peer) secondary;
                LinearLayout anchor = (LinearLayout) extra;
                // A null group means a one-to-one chat with peer, which gets the full contact menu
                // anchored at the end; otherwise peer.userId() serves as the group's conversation
                // id and only two entries appear.
                if (group == null) {
                    PopupMenu menu = new PopupMenu(activity, anchor, Gravity.END);
                    // Photos is offered only when photos are enabled and the session's account id
                    // equals activity.accountId; a null session or account hides the entry.
                    if (activity.photosEnabled && activity.session != null && activity.session.account != null
                            && activity.session.account.userId().equals(activity.accountId)) {
                        menu.getMenu().add("Photos").setIcon(R.drawable.ic_image)
                                .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer, 0));
                    }
                    menu.getMenu().add("Profile")
                            .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer, 1));
                    menu.getMenu().add("Contact identity")
                            .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer, 2));
                    menu.getMenu().add("Rename")
                            .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer, 3));
                    menu.getMenu().add("Disappearing messages")
                            .setOnMenuItemClickListener(new DisappearingMessagesMenuListener(activity, 0));
                    // Mute state is read once when the menu is built, so the label and the flag
                    // passed to ResultPoster both reflect that moment; a null chatList counts as
                    // not muted.
                    boolean muted = activity.chatList != null && activity.chatList.muted.contains(peer.userId());
                    menu.getMenu().add(muted ? "Unmute" : "Mute")
                            .setOnMenuItemClickListener(item -> { new ResultPoster(activity, peer, muted, 0).run(); return true; });
                    // Unlike the other peer entries, Remove contact passes only the user id to
                    // PeerMenuItemListener, not the peer object.
                    menu.getMenu().add("Remove contact")
                            .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer.userId(), 7));
                    menu.getMenu().add("Clear chat")
                            .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer, 5));
                    menu.getMenu().add("Block user")
                            .setOnMenuItemClickListener(new PeerMenuItemListener(activity, peer, 4));
                    menu.getMenu().add("Report user")
                            .setOnMenuItemClickListener(item -> { activity.reportPeer(peer, null); return true; });
                    menu.show();
                } else {
                    UUID conversation = peer.userId();
                    PopupMenu menu = new PopupMenu(activity, anchor);
                    menu.getMenu().add("Group info")
                            .setOnMenuItemClickListener(item -> { activity.showGroupInfo(conversation); return true; });
                    menu.getMenu().add("Disappearing messages")
                            .setOnMenuItemClickListener(new DisappearingMessagesMenuListener(activity, 1));
                    menu.show();
                }
                return;
            }
            case 4: {
                Supplier<RemoteSettingsFetcher> fetcher = (Supplier<RemoteSettingsFetcher>) primary;
                Map keys = (Map) secondary;
                EnvelopeStore store = (EnvelopeStore) extra;
                Handler handler = activity.handler;

                long now = System.currentTimeMillis();
                try {
                    // try-with-resources closes the fetcher whether fetching, parsing or
                    // acceptEnvelope succeeds or throws; parsing uses the keys map and the same
                    // now that the failure path stores.
                    try (RemoteSettingsFetcher remote = fetcher.get()) {
                        byte[] raw = remote.fetch();
                        RemoteSettings.Settings settings =
                                RemoteSettingsFetcher.parseSettings(raw, keys, now);
                        // acceptEnvelope runs on this thread with the raw bytes and parsed
                        // settings, and only its result plus the settings are posted to the
                        // handler inside a ResultPoster.
                        handler.post(new ResultPoster(activity,
                                store.acceptEnvelope(raw, settings, now), settings));
                    }
                } catch (Exception e) {
                    // Store an adjusted check time so that the failed check is retried later.
                    store.prefs.edit().putLong("last-check",
                            now - RemoteSettingsFetcher.MAX_FUTURE_MS
                                    + RemoteSettingsFetcher.FAILURE_RETRY_MS).apply();
                    // After the adjusted time is saved, MainActivityTask2 mode 23 is posted so the
                    // failure is handled on the handler's thread.
                    handler.post(new MainActivityTask2(activity, 23));
                }
                return;
            }
            default: {
                ArrayList<?> uris = (ArrayList<?>) primary;
                ArrayList<?> selected = (ArrayList<?>) secondary;
                int[] failures = (int[]) extra;
                // requested counts every forward target; for example 2 uris plus 1 selected item
                // gives 3, and failures[0] is how many of them could not be reached.
                int requested = uris.size() + selected.size();
                if (failures[0] == 0) {
                    Toast.makeText(activity, "Forwarded", Toast.LENGTH_SHORT).show();
                } else {
                    // With 3 requested, 3 failures shows the full failure text, and 1 failure
                    // shows Forwarded, but 1 of 3 could not be reached.
                    activity.showMessage(failures[0] == requested
                            ? "It could not be forwarded. Check the connection and the contact's identity, then try again."
                            : "Forwarded, but " + failures[0]
                                    + " of " + requested + " could not be reached.");
                }
                // The open chat is redrawn only if openPeerId is set and findPeer still resolves
                // it, so forwarded items can show up there.
                ChatEngine.Peer visiblePeer = activity.openPeerId == null ? null
                        : activity.findPeer(activity.openPeerId);
                if (visiblePeer != null) {
                    activity.refreshChat(visiblePeer);
                }
                return;
            }
        }
    }
}
