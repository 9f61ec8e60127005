/*
 * Handles clicks for three kinds of rows and buttons on MainActivity, choosing behaviour by kind
 * and casting target and extra to the types that kind expects. Kind 0 opens a conversation row. It
 * toggles selection during multi-select and opens a chat or shows an invite for group rows. For
 * direct contacts it prompts to accept a changed identity, opens the chat when the contact is
 * verified or has a session, or hands the contact to a background task. Kind 1 shows an album. Any
 * other kind starts a recovery-key task for the session captured at creation.
 */
package app.jalrera.android;

import android.view.View;
import android.widget.ScrollView;

public final class MainClickHandler implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object target;
    public final Object extra;

    public MainClickHandler(MainActivity activity, Object target, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
        this.extra = extra;
    }

    @Override
    public final void onClick(View view) {
        // target and extra are typed by kind; passing mismatched objects throws ClassCastException
        // only when the click happens.
        switch (kind) {
            case 0: {
                MainActivity.RowKey key = (MainActivity.RowKey) target;
                var row = (MainActivity.PlannedRow) extra;
                // While any conversation is selected, a tap only toggles selection and opens
                // nothing.
                if (!activity.selectedConversationIds.isEmpty()) {
                    activity.toggleSelection(key.id());
                } else if (key.group()) {
                    // A group id that no longer resolves makes the click do nothing.
                    var conversation = activity.session.groups.find(key.id());
                    if (conversation != null) {
                        if (activity.session.groups.isPendingInvite(conversation)) {
                            activity.showGroupInvite(conversation);
                        } else {
                            activity.openChat(key.id());
                        }
                    }
                } else {
                    ChatEngine.Peer peer = row.peer();
                    ChatSession session = activity.session;
                    // Direct rows need a live, active session; without one the click is ignored.
                    if (session == null || !activity.sessionActive) {
                        return;
                    }
                    // A non-null pending identity means the contact has advertised a new identity
                    // that is not yet accepted, which the dialog below explains.
                    if (session.directory.pendingIdentity(peer.userId()) != null) {
                        ChatSession current = activity.session;
                        // The session is read again and the pending identity looked up once more
                        // before building the dialog; if it has disappeared meanwhile, contacts
                        // are refreshed instead.
                        if (current == null || !activity.sessionActive) {
                            return;
                        }
                        ChatEngine.Peer advertised = current.directory.pendingIdentity(peer.userId());
                        if (advertised == null) {
                            activity.refreshContacts(false);
                        } else {
                            String safetyNumber;
                            try {
                                // The safety number is derived from the new user id and identity
                                // key; if that throws, the error is shown and no dialog appears.
                                safetyNumber = ChatSession.safetyNumber(advertised.userId(), advertised.identityKey());
                            } catch (Exception exception) {
                                activity.showError(exception);
                                return;
                            }
                            // Read before acceptance so the dialog can warn that a verified
                            // contact loses that mark once the new identity is accepted.
                            boolean wasVerified = current.isVerified(peer.userId());
                            var content = activity.newColumn();
                            content.setPadding(activity.dp(24), activity.dp(8), activity.dp(24), activity.dp(8));
                            content.addView(activity.ui.label(peer.name() + " is using a new identity. This usually means they reinstalled Jalrera or changed phone. Nothing is sent to or read from the new identity until you accept it.", 13, 500, activity.textColor));
                            content.addView(activity.ui.spacer(14));
                            content.addView(activity.ui.label("Their new safety number", 11, 700, activity.secondaryTextColor));
                            var numberView = activity.ui.label(safetyNumber, 15, 700, activity.textColor);
                            numberView.setPadding(0, activity.dp(4), 0, 0);
                            numberView.setContentDescription("New safety number " + safetyNumber);
                            content.addView(numberView);
                            content.addView(activity.ui.spacer(14));
                            content.addView(activity.ui.label("Compare it with the number on their phone (Profile, Verify identity) before you accept." + (wasVerified ? " You verified their old identity yourself; once accepted, this contact is no longer marked as verified." : ""), 12, 500, activity.secondaryTextColor));
                            // The content sits in a ScrollView so the long explanatory text stays
                            // reachable when it exceeds the dialog height.
                            var scroll = new ScrollView(activity);
                            scroll.addView(content);
                            var dialog = new DialogBuilder(activity);
                            dialog.title = "Identity changed";
                            dialog.customView = scroll;
                            dialog.setNegativeButton("Not now", null);
                            // Remove contact gets a listener holding the peer, and Accept one
                            // holding the new identity, the session captured above and the peer;
                            // Not now has no listener.
                            dialog.setNeutralButton("Remove contact", new PeerDialogClickListener(activity, peer, 1));
                            dialog.setPositiveButton("Accept", new ReportDialogClickListener(3, advertised, current, activity, peer));
                            activity.showDialog(new AlertDialogWrapper(dialog));
                        }
                    } else {
                        // Either check below may throw; the error is shown and the click stops
                        // there.
                        try {
                            // A verified contact opens at once; otherwise the directory is
                            // refreshed for this user and the chat opens if a session then exists.
                            if (session.isVerified(peer.userId())) {
                                activity.openChat(peer.userId());
                                return;
                            }
                            session.directory.refresh(peer.userId());
                            if (session.directory.hasSession(peer)) {
                                activity.openChat(peer.userId());
                                return;
                            }
                        } catch (Exception exception) {
                            activity.showError(exception);
                            return;
                        }
                        // Otherwise activity.runTask is given a PeerOperation and a
                        // ContactActionTask for this peer, both built with code 5.
                        activity.runTask(new PeerOperation(session, peer, 5), new ContactActionTask(activity, peer, 5));
                    }
                }
                break;
            }
            // Kind 1: target is the peer and extra the album row view holder; showAlbum gets null
            // as its third argument.
            case 1: {
                ChatEngine.Peer peer = (ChatEngine.Peer) target;
                var row = (AlbumRowViewHolder) extra;
                activity.showAlbum(peer, row, null);
                break;
            }
            default: {
                var session = (ChatSession) target;
                var privateKey = (byte[]) extra;
                // The recovery action runs only if the activity is not closing and the session
                // captured at creation is still the current, open session, so a dialog left over
                // from a replaced session does nothing.
                if (!activity.closing && activity.session == session && session.isOpen()) {
                    // The key bytes are cloned so the task gets its own array, separate from the
                    // one this listener holds.
                    byte[] seed = privateKey.clone();
                    activity.dismissDialogs();
                    activity.runTask(new RecoveryKeyTask(session, seed, 1), new MainActivityTask2(activity, 13));
                }
                break;
            }
        }
    }
}
