/*
 * Flags that the photo list needs another page once scrolling comes within three items of the end,
 * leaving the actual load to whatever code reads loadMoreRequested.
 */
package app.jalrera.android;

import android.widget.AbsListView;

public final class InfiniteScrollListener implements AbsListView.OnScrollListener {
    public final RemotePhotosActivity activity;

    public InfiniteScrollListener(RemotePhotosActivity activity) {
        this.activity = activity;
    }

    @Override public void onScroll(AbsListView view, int first, int visible, int total) {
        PhotoSessionState state = activity.state;
        // With 20 items and 10 visible, a first position of 7 reaches 17, which equals total minus
        // 3 and triggers; a first position of 6 does not.
        if (state == null || visible <= 0 || total <= 0 || first + visible < total - 3) return;
        // Tests and sets the flags under the state's lock, so no request is raised while a load
        // runs, while one is pending, or before the first load.
        synchronized (state) {
            if (state.hasMore && !state.loading && state.loaded && state.pendingSince == 0) state.loadMoreRequested = true;
        }
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
}
