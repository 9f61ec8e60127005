package app.jalrera.android;

import android.content.DialogInterface;

/**
 * Enable the dialog's confirm button only while at least one item is
 * ticked.
 */
public final class MultiChoiceListener implements DialogInterface.OnMultiChoiceClickListener {
    public final boolean[] checked;

    public MultiChoiceListener(boolean[] checked) {
        this.checked = checked;
    }

    @Override
    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        boolean any = false;
        // The whole array is rescanned and which and isChecked are ignored, so the array must
        // already hold the new state.
        for (boolean c : checked)
            any |= c;
        ((AlertDialogWrapper) dialog).confirmButton().setEnabled(any);
    }
}
