/*
 * Responds to a dialog click according to mode. Mode 0 turns the clicked index into a ReportReason
 * and opens a confirmation dialog whose positive button sends the report through
 * SendReportClickListener. The other modes pass a VaultTask with a follow-up task to
 * activity.runTask, and only the default mode also passes a ResultConsumer.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import java.util.UUID;

import shared.RecordHelpers;

public final class ReportDialogClickListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;
    public final ChatSession session;
    public final Object value;
    public final Object extra;

    /**
     * General form, with mode first and activity fourth. value and extra change type with the
     * mode: the target id and entry in mode 0, the group id and member in mode 1, and two peers in
     * the default mode.
     */
    public ReportDialogClickListener(int mode, Object extra, ChatSession session, MainActivity activity, Object value) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
        this.value = value;
        this.extra = extra;
    }

    /**
     * Always mode 2, with the conversation as extra and the id as value.
     */
    public ReportDialogClickListener(MainActivity activity, ChatSession session, GroupChat.Conversation extra, UUID value) {
        this.mode = 2;
        this.activity = activity;
        this.session = session;
        this.extra = extra;
        this.value = value;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            default: {
                        MainActivity activity = this.activity;
                        ChatSession session = this.session;
                        ChatEngine.Peer peer = (ChatEngine.Peer) this.value;
                        ChatEngine.Peer reportedPeer = (ChatEngine.Peer) this.extra;
                        // Both peers go to VaultTask kind 18; MainActivityTask2 16 and
                        // ResultConsumer 5 are the follow-ups given to runTask.
                        activity.runTask(new VaultTask(session, peer, reportedPeer, 18), new MainActivityTask2(activity, 16), new ResultConsumer(activity, 5));

            }
            break;
            case 0: {
                        UUID targetId;
                        targetId = (UUID) this.value;
                        ChatEngine.Entry target = (ChatEngine.Entry) this.extra;
                        // which is used directly as an index into ReportReason.values(), so the
                        // list must show the reasons in that order, and only indices from 0 to the
                        // last reason fit.
                        ReportReason reason = ReportReason.values()[which];
                        MainActivity activity = this.activity;
                        DialogBuilder builder = new DialogBuilder(activity);
                        builder.title = "Send safety report?";
                        builder.message = "The moderator receives your account ID, the reported "
                                + "account, the selected reason and any message/group IDs. "
                                + "No chat text or photos are uploaded. Reports are retained "
                                + "for up to 30 days for safety review.";
                        builder.setNegativeButton("Cancel", null);
                        // Nothing is sent until this second dialog's positive button is pressed;
                        // Cancel has no listener.
                        builder.setPositiveButton("Send report", new SendReportClickListener(
                                activity, this.session, targetId, reason,
                                target));
                        activity.showDialog(new AlertDialogWrapper(builder));

            }
            break;
            case 1: {
                        UUID groupId = (UUID) this.value;
                        GroupChat.Member member = (GroupChat.Member) this.extra;
                        MainActivity activity = this.activity;
                        // VaultTask kind 16 receives the group id and member, and PeerActionTask
                        // mode 1 gets the group id; no result consumer is passed.
                        activity.runTask(new VaultTask(session, groupId, member, 16), new PeerActionTask(activity, groupId, 1));

            }
            break;
            case 2: {
                        GroupChat.Conversation conversation = (GroupChat.Conversation) this.extra;
                        UUID id = (UUID) this.value;
                        MainActivity activity = this.activity;
                        // VaultTask kind 15 receives the conversation and id, with
                        // MainActivityTask2 8 as the only follow-up.
                        activity.runTask(new VaultTask(session, conversation, id, 15), new MainActivityTask2(activity, 8));

            }
            break;
        }
    }
}
