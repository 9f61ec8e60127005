/*
 * Installs a click listener on a dialog's positive button from inside onShow, using the dialog
 * that was passed in rather than the DialogInterface argument. Modes 0 and 1 both give a Ui.Field
 * to RecoveryClickListener and differ only in argument order, which selects a different
 * RecoveryClickListener constructor. Any other mode treats extra as backup bytes for
 * MainClickHandler mode 2.
 */
package app.jalrera.android;

import android.content.DialogInterface;

/** Attaches the click handler to a dialog's positive button once the dialog is shown. */
public final class DialogButtonBinder implements DialogInterface.OnShowListener {
    public final int mode;
    public final MainActivity activity;
    public final AlertDialogWrapper dialog;
    public final Object extra;
    public final ChatSession session;

    /**
     * Always mode 0, with the field stored as extra.
     */
    public DialogButtonBinder(MainActivity activity, ChatSession session, Ui.Field field, AlertDialogWrapper dialog) {
        this.mode = 0;
        this.activity = activity;
        this.dialog = dialog;
        this.session = session;
        this.extra = field;
    }

    /**
     * General form; extra must match the mode, a Ui.Field for modes 0 and 1 and a byte[] for any
     * other value, or the cast in onShow fails.
     */
    public DialogButtonBinder(MainActivity activity, AlertDialogWrapper dialog, ChatSession session, Object extra, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.dialog = dialog;
        this.session = session;
        this.extra = extra;
    }


    @Override
    public void onShow(DialogInterface dialogInterface) {
        switch (mode) {
            case 0: {
                        Ui.Field phrase = (Ui.Field) this.extra;
                        dialog.positiveButton().setOnClickListener(
                                new RecoveryClickListener(activity, phrase, session, dialog));

            }
            break;
            case 1: {
                        Ui.Field passphrase = (Ui.Field) this.extra;
                        dialog.positiveButton().setOnClickListener(
                                new RecoveryClickListener(activity, session, passphrase, dialog));

            }
            break;
            default: {
                        // The backup array is passed on unchanged, and MainClickHandler is not
                        // given the dialog.
                        byte[] backup = (byte[]) this.extra;
                        dialog.positiveButton().setOnClickListener(
                                new MainClickHandler(activity, session, backup, 2));

            }
        }
    }
}
