/*
 * Clears the activity's record of a dismissed dialog or row popup, chosen by kind. Kind 0 releases
 * the tracked alert dialog and may call updateLock(false); other kinds restore a row view's alpha
 * and drop the matching popup.
 */
package app.jalrera.android;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

public final class DialogDismissListener2 implements DialogInterface.OnDismissListener {
    public final int kind;
    public final MainActivity activity;
    public final KeyEvent.Callback source;
    public final Object extra;

    public DialogDismissListener2(MainActivity activity, KeyEvent.Callback source, Object extra, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.source = source;
        this.extra = extra;
    }

    @Override public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0: {
                AlertDialogWrapper wrapper = (AlertDialogWrapper) source;
                ChatSession chats = (ChatSession) extra;
                // The identity check means a dismissal that arrives after another dialog has
                // replaced activeDialog leaves the newer dialog in place.
                if (activity.activeDialog == wrapper) {
                    activity.activeDialog = null;
                    // updateLock(false) runs only while the activity is active, unlocked, on the
                    // same session and without pendingUi, so a dismiss after a session change
                    // changes nothing else.
                    if (activity.active && !activity.locked && activity.session == chats && activity.pendingUi == null) {
                        activity.updateLock(false);
                    }
                }
                return;
            }
            default: {
                View view = (View) source;
                RowPopup popup = (RowPopup) extra;
                // Alpha is always reset, but the popup field is cleared only if it still points at
                // this popup.
                view.setAlpha(1.0F);
                if (activity.rowPopup == popup) activity.rowPopup = null;
                return;
            }
        }
    }
}
