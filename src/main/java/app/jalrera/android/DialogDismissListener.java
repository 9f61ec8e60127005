/*
 * Clears activity state tied to a dialog when that dialog is dismissed. Mode 0 forgets the
 * message-actions dialog; any other mode empties a text view and releases the preview bitmap.
 */
package app.jalrera.android;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.widget.TextView;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final int mode;
    public final MainActivity activity;
    /**
     * Typed as KeyEvent.Callback so it can hold either a dialog or a view; the default branch
     * casts it to TextView.
     */
    public final KeyEvent.Callback target;

    public DialogDismissListener(MainActivity activity, KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (this.mode) {
            case 0:
                MainActivity mainActivity = this.activity;
                KeyEvent.Callback popup = this.target;
                // The field is cleared only if it still points at this dialog, so a newer dialog
                // opened in the meantime stays tracked.
                if (mainActivity.messageActionsDialog == popup) {
                    mainActivity.messageActionsDialog = null;
                    return;
                }
                return;
            default:
                MainActivity mainActivity2 = this.activity;
                TextView textView = (TextView) this.target;
                textView.setText("");
                Bitmap bitmap = mainActivity2.previewBitmap;
                // The bitmap is recycled and the field nulled together, so a later dismissal
                // cannot recycle the same bitmap again.
                if (bitmap != null) {
                    bitmap.recycle();
                    mainActivity2.previewBitmap = null;
                    return;
                }
                return;
        }
    }
}
