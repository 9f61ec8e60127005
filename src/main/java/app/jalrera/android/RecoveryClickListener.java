/*
 * Handles the submit button of a dialog with one text field, in one of two modes. The constructors
 * differ only in parameter order: session before field selects the recovery-key mode, and field
 * before session selects the username mode. Both modes pass the work to activity.runTask. An
 * AccountTask writes into a fresh AtomicReference, which the result task reads afterwards.
 */
package app.jalrera.android;

import android.view.View;

import java.util.concurrent.atomic.AtomicReference;

/** Submits either a new username (kind 0) or a recovery key (kind 1) entered in a dialog field. */
public final class RecoveryClickListener implements View.OnClickListener {
    public final int kind;

    public final MainActivity activity;
    public final AlertDialogWrapper dialog;
    public final Ui.Field field;
    public final ChatSession session;

    public RecoveryClickListener(MainActivity activity, ChatSession session, Ui.Field field, AlertDialogWrapper dialog) {
        kind = 1;
        this.activity = activity;
        this.session = session;
        this.field = field;
        this.dialog = dialog;
    }

    public RecoveryClickListener(MainActivity activity, Ui.Field field, ChatSession session, AlertDialogWrapper dialog) {
        kind = 0;
        this.activity = activity;
        this.field = field;
        this.session = session;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                Ui.Field field = this.field;
                ChatSession session = this.session;
                AlertDialogWrapper dialog = this.dialog;
                String username;
                try {
                    // The only check is whether normalizeUsername throws IllegalArgumentException.
                    // If it does, the error is shown on the field and nothing is submitted.
                    username = ChatSession.normalizeUsername(field.input().getText().toString());
                } catch (IllegalArgumentException rejected) {
                    field.layout().setError("Use 3-32 lowercase letters, numbers, underscores or hyphens");
                    return;
                }
                // Any earlier error is cleared. Unlike the recovery mode, the dialog is not
                // dismissed here but passed to MainActivityTask.
                field.layout().setError(null);
                AtomicReference reference = new AtomicReference<>();
                activity.runTask(new AccountTask(reference, session, username, 2), new MainActivityTask(activity, dialog, reference, 7));
                return;
            }
            default: {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                Ui.Field field = this.field;
                AlertDialogWrapper dialog = this.dialog;
                // Clicks are ignored while the activity is busy or after its session has changed.
                if (!activity.busy && activity.session == session) {
                    String key = field.input().getText().toString();
                    boolean found = false;
                    int i = 0;
                    // Scans for any non-whitespace code point, stepping by Character.charCount so
                    // a surrogate pair counts once. For example, three spaces leave found false.
                    while (true) {
                        if (i >= key.length()) {
                            break;
                        }
                        int codePoint = key.codePointAt(i);
                        if (!Character.isWhitespace(codePoint)) {
                            found = true;
                            break;
                        }
                        i += Character.charCount(codePoint);
                    }
                    if (!found) {
                        field.layout().setError("Enter your recovery key");
                        return;
                    }
                    // The key is sent as typed, not trimmed. The field is emptied and the dialog
                    // dismissed before the task starts.
                    field.input().setText("");
                    dialog.dismiss();
                    AtomicReference reference = new AtomicReference<>();
                    AccountTask accountTask = new AccountTask(reference, session, key, 1);
                    BackupResultTask referenceResultHandler = new BackupResultTask(activity, session, reference, 2);
                    // AsyncErrorConsumer is the error handler for the recovery task.
                    activity.runTask(accountTask, referenceResultHandler, new AsyncErrorConsumer(activity, session, 2));
                    return;
                }
                return;
            }
        }
    }
}
