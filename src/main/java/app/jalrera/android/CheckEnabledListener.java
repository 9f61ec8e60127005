/*
 * Mirrors a CompoundButton's checked state onto an enabled flag: mode 0 on a MaterialButton, any
 * other mode on the positive button of an AlertDialogWrapper. Unchecking disables the target
 * again, so it stays usable only while the box is checked.
 */
package app.jalrera.android;

import android.view.KeyEvent;
import android.widget.CompoundButton;

import com.google.android.material.button.MaterialButton;

public final class CheckEnabledListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final KeyEvent.Callback target;

    public CheckEnabledListener(KeyEvent.Callback target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        switch (this.mode) {
            case 0:
                MaterialButton materialButton = (MaterialButton) this.target;
                materialButton.setEnabled(checked);
                return;
            default:
                AlertDialogWrapper alertDialogWrapper = (AlertDialogWrapper) this.target;
                alertDialogWrapper.positiveButton().setEnabled(checked);
                return;
        }
    }
}
