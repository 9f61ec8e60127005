package app.jalrera.android;

import android.content.DialogInterface;

import java.util.UUID;

/**
 * Ignores which button was pressed and runs SafetyReportTask 5 with the session, target, reason and
 * entry captured when the dialog was built, not the activity's current session. Task 15 shows the
 * confirmation text.
 */
public final class SendReportClickListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final ChatSession session;
    public final UUID targetId;
    public final ReportReason reason;
    public final ChatEngine.Entry entry;

    public SendReportClickListener(MainActivity activity, ChatSession session, UUID targetId, ReportReason reason, ChatEngine.Entry entry) {
        this.activity = activity;
        this.session = session;
        this.targetId = targetId;
        this.reason = reason;
        this.entry = entry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        this.activity.runTask(new SafetyReportTask(5, this.session, this.targetId, this.reason, this.entry), new MainActivityTask2(this.activity, 15));
    }
}
