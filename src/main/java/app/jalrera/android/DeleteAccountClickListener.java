/*
 * Handles the confirm click of the delete-account dialog. It first ignores the click if the
 * activity is busy or the session or signed-in account has changed since the dialog was built. It
 * then checks the typed word and the password length, wipes the password field and closes the
 * dialog. A passwordless account is only forgotten locally through the activity, while any other
 * account runs an AccountChangeOperation with code 2 through the activity's task runner.
 */
package app.jalrera.android;

import android.view.View;

import java.util.UUID;

/**
 * Confirms account deletion: the user must type DELETE and, unless the
 * account is passwordless, give the account password.
 */
public final class DeleteAccountClickListener implements View.OnClickListener {

    public final MainActivity activity;
    public final ChatSession session;
    public final UUID accountId;
    public final Ui.Field confirmInput;
    public final Ui.Field passwordInput;
    public final boolean passwordless;
    public final AlertDialogWrapper dialog;

    public DeleteAccountClickListener(ChatSession session, MainActivity activity, AlertDialogWrapper dialog, Ui.Field confirmInput, Ui.Field passwordInput, UUID accountId, boolean passwordless) {
        this.activity = activity;
        this.session = session;
        this.accountId = accountId;
        this.confirmInput = confirmInput;
        this.passwordInput = passwordInput;
        this.passwordless = passwordless;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        MainActivity a = activity;
        ChatSession session = this.session;
        UUID accountId = this.accountId;
        Ui.Field confirmInput = this.confirmInput;
        Ui.Field passwordInput = this.passwordInput;
        AlertDialogWrapper dialog = this.dialog;
        boolean passwordless = this.passwordless;
        // This guard catches a stale dialog, such as one built for another session or account. In
        // that case the click does nothing and the dialog stays open.
        if (a.busy || a.session != session
                || session.account == null
                || !accountId.equals(session.account.userId()))
            return;
        // contentEquals compares exactly and is case-sensitive, so "delete" or "DELETE " with a
        // trailing space shows the error.
        if (!"DELETE".contentEquals(confirmInput.input().getText())) {
            confirmInput.layout().setError("Type DELETE exactly");
            return;
        }
        String password = passwordInput.input().getText().toString();
        // Only the length is checked here, 12 to 64 characters inclusive, so an 11-character entry
        // is refused before any task runs. Passwordless accounts skip the check, so an empty field
        // passes.
        if (!passwordless
                && (password.length() < 12
                || password.length() > 64)) {
            passwordInput.layout().setError("Enter your account password");
            return;
        }

        // The field is cleared before the dialog closes. After that the password survives only in
        // the local String passed to the operation.
        passwordInput.input().setText("");
        dialog.dismiss();
        if (passwordless) {
            a.forgetAccount(session.account.origin(), false,
                    accountId);
            return;
        }

        AccountChangeOperation operation = new AccountChangeOperation(session,
                password, 2);
        MainActivityTask2 refreshDirectory = new MainActivityTask2(a, 1);
        ResultConsumer cleanup = new ResultConsumer(a, 2);
        // The operation runs through the activity's task runner together with two companions built
        // with modes 1 and 2.
        a.runTask(operation, refreshDirectory, cleanup);
    }
}
