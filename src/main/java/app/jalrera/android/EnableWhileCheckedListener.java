/*
 * Keeps a button enabled only while a compound button is checked; both kind values copy isChecked
 * into setEnabled.
 */
package app.jalrera.android;

import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;

public final class EnableWhileCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Button target;

    public EnableWhileCheckedListener(Button target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        View button = target;
        switch (kind) {
            case 0:
                // Unchecking disables the target at once, with no other state consulted.
                button.setEnabled(isChecked);
                return;
            default:
                button.setEnabled(isChecked);
                return;
        }
    }
}
