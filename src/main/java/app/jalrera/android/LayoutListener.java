package app.jalrera.android;

import android.view.View;

public final class LayoutListener implements View.OnLayoutChangeListener {
    public final MessageActionsDialog holder;

    public LayoutListener(MessageActionsDialog messageActionsDialog) {
        this.holder = messageActionsDialog;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        MessageActionsDialog messageActionsDialog = this.holder;
        // Acts on the first layout with a positive width and height. The flag is set before
        // posting, so later layouts post nothing.
        if (!messageActionsDialog.dismissing && i3 - i > 0 && i4 - i2 > 0) {
            messageActionsDialog.dismissing = true;
            messageActionsDialog.root.post(new PopupLayoutRunnable(messageActionsDialog, 1));
        }
    }
}
