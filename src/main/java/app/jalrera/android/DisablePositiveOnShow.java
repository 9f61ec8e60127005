package app.jalrera.android;

import android.content.DialogInterface;

// Disables the positive button as soon as the dialog is shown.
public final class DisablePositiveOnShow implements DialogInterface.OnShowListener
{

    public final AlertDialogWrapper dialog;

    public DisablePositiveOnShow(AlertDialogWrapper dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onShow(DialogInterface iface) {
        // Runs on every show, so the positive button starts disabled each time the dialog appears.
        dialog.positiveButton().setEnabled(false);
    }
}
