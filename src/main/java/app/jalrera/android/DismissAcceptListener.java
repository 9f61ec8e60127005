/*
 * Dismisses the dialog before calling the callback, so the callback always runs with the dialog
 * already closed; clear takes priority over any stored text.
 */
package app.jalrera.android;

import android.view.View;

/** Closes the dialog and passes the text, or null when clearing, to the callback. */
public final class DismissAcceptListener implements View.OnClickListener {
    public final MessageActionsDialog dialog;
    public final ReactionConsumer callback;
    public final boolean clear;
    public final String text;

    public DismissAcceptListener(MessageActionsDialog dialog, ReactionConsumer callback, boolean clear, String text) {
        this.dialog = dialog;
        this.callback = callback;
        this.clear = clear;
        this.text = text;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
        // When clear is false, the stored text is passed as it is, even if it is null.
        String value = this.clear ? null
                : this.text;
        this.callback.accept(value);

    }
}
