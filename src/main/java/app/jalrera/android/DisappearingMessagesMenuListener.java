package app.jalrera.android;

/** Menu item listener that forwards clicks to MainActivity. */
public final class DisappearingMessagesMenuListener implements android.view.MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final MainActivity activity;

    public DisappearingMessagesMenuListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(android.view.MenuItem item) {
        final int kind = this.kind;
        final MainActivity activity = this.activity;
        // Both kinds call showExpiryChoices and return true, which marks the click as consumed so no
        // further handling runs.
        switch (kind) {
            case 0:
                activity.showExpiryChoices();
                return true;
            default:
                activity.showExpiryChoices();
                return true;
        }
    }
}
