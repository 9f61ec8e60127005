/*
 * A Predicate that compares against a fixed deadline. Mode 0 passes chat entries that expire
 * strictly after it, and any other mode passes reaction choices whose deadline is at or before it.
 * With a deadline of 100, an entry expiring at 100 fails, while a choice at 100 passes.
 */
package app.jalrera.android;

import java.util.function.Predicate;

public final class ExpiryFilter implements Predicate {
    public final int mode;
    public final long deadline;

    public ExpiryFilter(long deadline, int mode) {
        this.mode = mode;
        this.deadline = deadline;
    }

    @Override
    public final boolean test(Object element) {
        boolean z = false;
        switch (this.mode) {
            case 0:
                ChatEngine.Entry entry = (ChatEngine.Entry) element;
                if (entry.expiresAt() > this.deadline) {
                    z = true;
                }
                return z;
            default:
                if (((MainActivity.ReactionChoice) element).deadline() <= this.deadline) {
                    z = true;
                }
                return z;
        }
    }
}
