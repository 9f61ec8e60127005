package app.jalrera.android;

import java.util.function.Predicate;

/**
 * Side-effecting predicate. A true result means the row expired, and its view and cached entries
 * have already been dropped.
 */
public final class ExpiredItemFilter implements Predicate {
    public final UiTickTask holder;
    public final long cutoff;
    public final boolean[] albumSeen;

    public ExpiredItemFilter(UiTickTask context, long cutoff, boolean[] albumSeen) {
        this.holder = context;
        this.cutoff = cutoff;
        this.albumSeen = albumSeen;
    }

    @Override
    public boolean test(Object t) {
        AlbumRowViewHolder model = (AlbumRowViewHolder) t;
        MainActivity activity = this.holder.activity;
        // An entry expiring exactly at the cutoff counts as expired.
        if (model.entry.expiresAt() > this.cutoff) {
            return false;
        }
        if (model.row.album()) {
            // Tells the caller through the one-element array that an album row was removed.
            this.albumSeen[0] = true;
        }
        activity.messageList.removeView(model.rootView);
        model.reset();
        for (ChatEngine.Entry entry : model.row.members()) {
            // Album members that expire later stay cached.
            if (entry.expiresAt() > this.cutoff) {
                continue;
            }
            activity.entryCache.remove(entry.id());
            activity.entryIndex.remove(entry.id());
        }
        return true;
    }
}
