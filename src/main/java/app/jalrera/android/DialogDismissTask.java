package app.jalrera.android;

// Dismisses the dialog if it is showing (kinds 0 and 1) or cancels it
// (any other kind).
public final class DialogDismissTask implements Runnable {
    public final int kind;
    public final AlertDialogWrapper dialog;

    public DialogDismissTask(AlertDialogWrapper dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        // Kinds 0 and 1 behave the same: dismiss only while showing. Any other kind calls cancel
        // without checking.
        switch (kind) {
            case 0: {
                if (dialog.isShowing()) dialog.dismiss();
                return;
            }
            case 1: {
                if (dialog.isShowing()) dialog.dismiss();
                return;
            }
            default:
                dialog.cancel();
                return;
        }
    }
}
