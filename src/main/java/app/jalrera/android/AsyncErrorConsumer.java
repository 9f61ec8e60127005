package app.jalrera.android;

import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

/**
 * Error handler chosen by kind: 0 for saving an auth field, 1 for an account, 2 for a backup
 * restore, and any other kind wipes a backup key.
 */
public final class AsyncErrorConsumer implements Consumer {

    private final int kind;
    private final MainActivity activity;
    private final Object payload;

    public AsyncErrorConsumer(MainActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override public void accept(Object thrown) {
        switch (kind) {
            case 0: {
                MainActivity activity = this.activity;
                Ui.Field authField = (Ui.Field) payload;
                Exception e = (Exception) thrown;
                // The field is re-enabled and its helper text cleared on both branches.
                authField.layout().setEnabled(true);
                authField.layout().setHelperText(null);
                // Security and authorization failures go to the shared error handler;
                // everything else is shown on the field.
                if (e instanceof GeneralSecurityException ||
                        e instanceof SecurityException ||
                        e instanceof UnauthorizedException ||
                        e instanceof AccessDeniedException ||
                        (e instanceof HttpException && ((HttpException) e).statusCode == 401)) {
                    activity.handleError(e);
                } else {
                    // HttpException shows its own userMessage; other errors show a generic
                    // connection hint.
                    authField.layout().setError(e instanceof HttpException
                            ? ((HttpException) e).userMessage()
                            : "Could not save. Check your connection and try again.");
                }
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                UUID targetAccount = (UUID) payload;
                Exception e = (Exception) thrown;
                // A null account falls back to the generic handler.
                if (targetAccount != null) {
                    activity.showError(e);
                } else {
                    activity.handleError(e);
                }
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                ChatSession session = (ChatSession) payload;
                Exception e = (Exception) thrown;
                // The retry dialog appears only while the failed session is still active;
                // otherwise, and for non-ChatException errors, the generic handler runs.
                if (e instanceof ChatException && activity.session == session) {
                    ChatException error = (ChatException) e;
                    var builder = new DialogBuilder(activity);
                    builder.title = "Backup not restored";
                    builder.message = error.getMessage();
                    builder.setNegativeButton("Close", null);
                    builder.setPositiveButton("Try again", new AccountDialogListener(5, session, activity));
                    activity.showDialog(new AlertDialogWrapper(builder));
                } else {
                    activity.handleError(e);
                }
                return;
            }
            default:
                break;
        }
        {
            MainActivity activity = this.activity;
            byte[] backupKey = (byte[]) payload;
            Exception failure = (Exception) thrown;
            // The caller's key array is zeroed in place before the error is reported; a null
            // payload throws here.
            Arrays.fill(backupKey, (byte) 0);
            activity.handleError(failure);
        }
    }
}
