/*
 * Wires up the delete-account dialog's positive button once the dialog is on screen. onShow builds
 * a DeleteAccountClickListener from the session, activity, dialog, confirmation and password
 * fields, account id and passwordless flag that this listener holds.
 */
package app.jalrera.android;

import android.content.DialogInterface;

import java.util.UUID;

public final class DeleteAccountShowListener implements DialogInterface.OnShowListener {
    public final MainActivity activity;
    public final AlertDialogWrapper dialog;
    public final ChatSession session;
    public final UUID accountId;
    public final Ui.Field confirmInput;
    public final Ui.Field passwordInput;
    public final boolean passwordless;

    /**
     * The parameters are in the same order as DeleteAccountClickListener's, so onShow passes them
     * straight across.
     */
    public DeleteAccountShowListener(ChatSession session, MainActivity activity, AlertDialogWrapper dialog, Ui.Field confirmInput, Ui.Field passwordInput, UUID accountId, boolean passwordless) {
        this.activity = activity;
        this.dialog = dialog;
        this.session = session;
        this.accountId = accountId;
        this.confirmInput = confirmInput;
        this.passwordInput = passwordInput;
        this.passwordless = passwordless;
    }

    /**
     * If the dialog is shown again, setOnClickListener replaces the earlier listener, so the
     * button keeps a single click handler.
     */
    @Override
    public void onShow(DialogInterface dialogInterface) {
        AlertDialogWrapper dialog = this.dialog;
        // The listener is attached only once the dialog is shown, since the button comes from the
        // shown dialog. All fields pass unchanged to DeleteAccountClickListener.
        dialog.positiveButton().setOnClickListener(
                new DeleteAccountClickListener(
                        this.session, this.activity, dialog, this.confirmInput, this.passwordInput, this.accountId, this.passwordless));

    }
}
