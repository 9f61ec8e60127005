/*
 * A Runnable that, when run, either invalidates the held activity's options menu or passes that
 * activity to p_2.c, as chosen by the kind fixed at construction.
 */
package androidx.activity;

public final class ActivityRunnable implements Runnable {
    public final int kind;
    public final androidx.fragment.app.w_2 activity;

    public ActivityRunnable(androidx.fragment.app.w_2 activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Kind 0 refreshes the options menu; every other kind takes the default branch.
        switch (this.kind) {
            case 0:
                this.activity.invalidateOptionsMenu();
                break;
            default:
                p_2.c(this.activity);
                break;
        }
    }
}
