/*
 * A predicate over avatar views that returns true only for views the activity no longer tracks,
 * after resetting them. Tracked views are kept. They are rebound when the activity's active id
 * differs from the id captured here, and otherwise reset once their bitmap has expired.
 */
package app.jalrera.android;

import java.util.function.Predicate;

/** Removes views that are no longer tracked and releases expired ones. */
public final class StaleAvatarFilter implements Predicate {
    public final MainActivity activity;
    public final long activeId;

    public StaleAvatarFilter(MainActivity activity, long activeId) {
        this.activity = activity;
        this.activeId = activeId;
    }

    @Override
    public final boolean test(Object arg) {
        AvatarView view = (AvatarView) arg;
        MainActivity activity = this.activity;
        if (!activity.isTracked(view)) {
            view.reset();
            return true;
        }
        if (activity.activeId != activeId) {
            activity.rebind(view);
        } else if (view.bitmap != null && view.expiresAt <= System.currentTimeMillis()) {
            view.reset();
        }
        return false;
    }
}
