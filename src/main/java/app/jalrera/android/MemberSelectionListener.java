package app.jalrera.android;

import android.content.DialogInterface;

// Multi-choice listener that unchecks a tap once more than maxSelectable items are checked.
public final class MemberSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

    private final MainActivity activity;
    private final int maxSelectable;
    private final boolean[] checked;

    public MemberSelectionListener(MainActivity activity, boolean[] checked, int maxSelectable) {
        this.activity = activity;
        this.checked = checked;
        this.maxSelectable = maxSelectable;
    }

    @Override public void onClick(DialogInterface dialog, int which, boolean isChecked) {
        MainActivity host = activity;
        // The tap is recorded first so the count includes it.
        checked[which] = isChecked;
        int sum = 0;
        for (int i = 0, n = checked.length; i < n; ++i) if (checked[i]) ++sum;
        if (sum > maxSelectable) {
            // Only the tapped item reverts, and both the array and the list view are reset so the
            // checkmarks match the count.
            checked[which] = false;
            ((AlertDialogWrapper) dialog).listView.setItemChecked(which, false);
            host.showMessage("A group can have up to 200 members, including its owner.");
        }
    }
}
