/*
 * Predicate that reports whether a message row has expired at the cutoff. For an expired row it
 * also removes the row's view, resets the holder, and drops the row's expired members from the
 * activity's text and index maps.
 */
package app.jalrera.android;

import java.util.function.Predicate;

public final class ExpiredItemFilter implements Predicate {
    public final UiTickTask tickTask;
    public final long cutoff;
    /**
     * One-element array used as an out flag, set to true when any removed row is an album.
     */
    public final boolean[] albumSeen;

    public ExpiredItemFilter(UiTickTask tickTask, long cutoff, boolean[] albumSeen) {
        this.tickTask = tickTask;
        this.cutoff = cutoff;
        this.albumSeen = albumSeen;
    }

    @Override
    public boolean test(Object element) {
        AlbumRowViewHolder rowHolder = (AlbumRowViewHolder) element;
        MainActivity activity = this.tickTask.activity;
        // Rows that expire after the cutoff are kept. A row expiring exactly at the cutoff
        // (expiresAt 1000 with cutoff 1000) is removed.
        if (rowHolder.entry.expiresAt() > this.cutoff) {
            return false;
        }
        if (rowHolder.row.album()) {
            this.albumSeen[0] = true;
        }
        activity.messageList.removeView(rowHolder.rootView);
        rowHolder.reset();
        for (ChatEngine.Entry entry : rowHolder.row.members()) {
            // Members that outlive the cutoff keep their text and index entries even though their
            // row's view is gone.
            if (entry.expiresAt() > this.cutoff) {
                continue;
            }
            activity.entryTexts.remove(entry.id());
            activity.entryIndex.remove(entry.id());
        }
        return true;
    }
}
