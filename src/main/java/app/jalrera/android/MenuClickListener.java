/*
 * Click handler for the app's chrome, where mode picks the action. Modes 0 and 2 both go back.
 * Mode 1 opens a "New conversation" dialog with add-contact and new-group entries. Mode 3 closes
 * the panel when it is open or a keyboard-hide wait is pending. Any other mode opens settings.
 */
package app.jalrera.android;

import android.view.View;
import android.widget.LinearLayout;

// App chrome: back navigation and top-bar actions.
public final class MenuClickListener implements View.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public MenuClickListener(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (mode) {
            case 0 -> {
                activity.goBack();
            }
            case 1 -> {
                MainActivity host = activity;
                LinearLayout box = host.newColumn();
                box.setPadding(host.dp(22), 0, host.dp(22), host.dp(8));
                // Each entry carries its own action object, a MainActivityTask2 with mode 3 and a
                // MainActionRunnable with mode 6, which run that entry's action.
                box.addView(host.menuItem(R.drawable.ic_user_round_plus,
                        "Add contact", host.textColor,
                        new MainActivityTask2(host, 3)));
                box.addView(host.menuItem(R.drawable.ic_users_round,
                        "New group", host.textColor,
                        new MainActionRunnable(host, 6)));
                // The builder holds only a title, the custom column and a "Close" button with no
                // listener of its own.
                DialogBuilder create = new DialogBuilder(host);
                create.title = "New conversation";
                create.customView = box;
                create.setNegativeButton("Close", null);
                host.showDialog(new AlertDialogWrapper(create));
            }
            case 2 -> {
                activity.goBack();
            }
            case 3 -> {
                // closePanel(false) also runs when only awaitingKeyboardHide is set, even though
                // the panel is shut.
                if (activity.panelOpen || activity.awaitingKeyboardHide) {
                    activity.closePanel(false);
                }
            }
            default -> {
                MainActivity activity = this.activity;
                activity.openSettings();
            }
        }
    }
}
