/*
 * A click handler whose kind selects the action on target: 0 calls sendBackspace on a
 * CredentialResultCallback, 1 dismisses a MessageActionsDialog, and any other value dismisses a
 * PhotoViewerDialog.
 */
package app.jalrera.android;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public DismissClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ((CredentialResultCallback) this.target).sendBackspace();
                break;
            case 1:
                ((MessageActionsDialog) this.target).dismiss();
                break;
            default:
                ((PhotoViewerDialog) this.target).dismiss();
                break;
        }
    }
}
