/*
 * Exposes one of two MainActivity busy signals as a BooleanSupplier. Kind 0 is true while the
 * pendingTasks counter is above zero, and every other kind returns the activity's loading flag,
 * read fresh at each call.
 */
package app.jalrera.android;

import java.util.function.BooleanSupplier;

public final class MainActivityFlagSupplier implements BooleanSupplier {
    public final int kind;
    public final MainActivity activity;

    public MainActivityFlagSupplier(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.util.function.BooleanSupplier
    public final boolean getAsBoolean() {
        switch (this.kind) {
            case 0:
                return this.activity.pendingTasks.get() > 0;
            default:
                return this.activity.loading;
        }
    }
}
