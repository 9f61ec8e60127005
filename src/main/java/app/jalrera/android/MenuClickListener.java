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
        // Modes 0 and 2 both go back.
        switch (mode) {
            case 0 -> {
                activity.goBack();
            }
            case 1 -> {
                MainActivity a = activity;
                LinearLayout box = a.newColumn();
                // Horizontal padding is 22 dp and bottom padding is 8 dp. There is no top padding.
                box.setPadding(a.dp(22), 0, a.dp(22), a.dp(8));
                box.addView(a.menuItem(R.drawable.ic_user_round_plus,
                        "Add contact", a.textColor,
                        new MainActivityTask2(a, 3)));
                box.addView(a.menuItem(R.drawable.ic_users_round,
                        "New group", a.textColor,
                        new MainActionRunnable(a, 6)));
                DialogBuilder create = new DialogBuilder(a);
                create.title = "New conversation";
                create.customView = box;
                create.setNegativeButton("Close", null);
                a.showDialog(new AlertDialogWrapper(create));
            }
            case 2 -> {
                activity.goBack();
            }
            case 3 -> {
                // The panel is closed only while it is open or a keyboard wait is pending.
                // Otherwise the click does nothing.
                if (activity.panelOpen || activity.awaitingKeyboardHide) {
                    activity.closePanel(false);
                }
            }
            // Every mode from 4 up runs the top-bar action.
            default -> {
                MainActivity activity = this.activity;
                activity.openSettings();
            }
        }
    }
}
