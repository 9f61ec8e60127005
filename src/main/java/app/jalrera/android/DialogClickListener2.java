/*
 * Handles taps in dialogs and picks the action by kind: 0 closes the account named by the payload,
 * 1 opens details for the tapped safety report, 2 runs a task for one report, 3 runs an entry sync
 * task, and any other kind asks the user to confirm an unblock. Kind 1 leads into kind 2 through
 * the details dialog's positive button. The default kind passes the tapped index on to a
 * DialogClickListener.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class DialogClickListener2
        implements DialogInterface.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final ChatSession session;
    public final Object payload;

    public DialogClickListener2(
            MainActivity activity,
            ChatSession session,
            Object payload,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.session = session;
        this.payload = payload;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                var userId = (UUID) payload;

                // The account is closed only if the activity is still on the session this dialog
                // was built for and its current account has the payload's user id, so a stale
                // dialog does nothing.
                if (activity.session == session) {
                    var account = session.account;

                    if (account != null && userId.equals(account.userId())) {
                        activity.closeAccount();
                    }
                }

                break;

            case 1: {
                var reports = (AccountSafety.Report[]) payload;


                // which is the index of the tapped list item, so the payload array must be in the
                // same order as the items shown.
                var report = reports[which];

                var details = new DialogBuilder(activity);
                details.title = "Safety report";
                // Underscores in the reason's constant name become spaces, so a constant named A_B
                // is shown as A B.
                details.message = "Reason: " + report.reason().name().replace('_', ' ')
                        + "\nReported account: " + report.targetId()
                        + "\nReporter: " + report.reporterId()
                        + "\nReport: " + report.id()
                        + "\n\nNo plaintext evidence is collected. Contact the reporter privately if needed, and follow the published safety policy. Mark reviewed only after appropriate action.";
                details.setNegativeButton("Close", null);
                details.setPositiveButton(
                        "Mark reviewed",
                        new DialogClickListener2(activity, session, report, 2));
                activity.showDialog(new AlertDialogWrapper(details));

                break;
            }

            case 2: {
                var marked = (AccountSafety.Report) payload;


                activity.runTask(
                        new DeferredAction(12, session, marked),
                        new MainActionRunnable(activity, 24));

                break;
            }

            case 3: {
                var entries = (ArrayList) payload;
                activity.runTask(
                        new EntryStateSync(entries, session, 1),
                        new MainActivityTask2(activity, 6));

                break;
            }

            default: {
                var blocked = (List) payload;

                var builder = new DialogBuilder(activity);
                builder.title = "Unblock account?";
                builder.message =
                        "This permits future contact but does not restore messages or verify the account. Add and verify it again if you want to chat.";
                builder.setNegativeButton("Cancel", null);
                builder.setPositiveButton(
                        "Unblock",
                        new DialogClickListener(
                                activity,
                                session,
                                blocked,
                                which));
                var confirm = new AlertDialogWrapper(builder);
                activity.showDialog(confirm);

                break;
            }
        }
    }

    /**
     * Works like the other constructor but takes payload and session in the opposite order; both
     * set the same fields.
     */
    public DialogClickListener2(
            MainActivity activity,
            Object payload,
            ChatSession session,
            int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
        this.session = session;
    }

}
