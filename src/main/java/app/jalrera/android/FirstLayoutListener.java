/*
 * Waits for the actions dialog's first layout that has a non-zero width and height, then marks it
 * laid out and posts a PopupLayoutRunnable in mode 1 to its root. The laidOut flag means later
 * layouts post nothing more.
 */
package app.jalrera.android;

import android.view.View;

public final class FirstLayoutListener implements View.OnLayoutChangeListener {
    public final MessageActionsDialog dialog;

    public FirstLayoutListener(MessageActionsDialog actionsDialog) {
        this.dialog = actionsDialog;
    }

    @Override
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        MessageActionsDialog actionsDialog = this.dialog;
        if (!actionsDialog.laidOut && right - left > 0 && bottom - top > 0) {
            actionsDialog.laidOut = true;
            actionsDialog.root.post(new PopupLayoutRunnable(actionsDialog, 1));
        }
    }
}
