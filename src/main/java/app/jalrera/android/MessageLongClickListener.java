/*
 * Opens the message-actions menu on a long press and decides which message it applies to. For a
 * row with a hit-test index, the touch point recorded by the swipe layout is matched against each
 * thumbnail's screen bounds to find the pressed photo. Otherwise the row's own entry is used.
 */
package app.jalrera.android;

import android.view.View;

import java.util.ArrayList;
import java.util.UUID;

public final class MessageLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final ChatEngine.Entry entry;
    public final WorkerWrapperProvider holder;
    public final SwipeReplyLayout swipeLayout;
    public final AlbumRowViewHolder rowHolder;
    public final ChatEngine.Peer peer;

    public MessageLongClickListener(MainActivity activity, ChatEngine.Entry entry, WorkerWrapperProvider holder, SwipeReplyLayout swipeLayout, AlbumRowViewHolder rowHolder, ChatEngine.Peer peer) {
        this.activity = activity;
        this.entry = entry;
        this.holder = holder;
        this.swipeLayout = swipeLayout;
        this.rowHolder = rowHolder;
        this.peer = peer;
    }

    @Override
    public boolean onLongClick(View v) {
        ChatEngine.Entry entry;
        HitTestIndex hitTestIndex = (HitTestIndex) this.holder.metricsSource;
        if (hitTestIndex != null) {
            // These values are compared with getLocationOnScreen coordinates, so downX and downY
            // must be in screen space for the hit test to match.
            float x = this.swipeLayout.downX;
            float y = this.swipeLayout.downY;
            ArrayList thumbnails = hitTestIndex.thumbnails;
            int[] location = new int[2];
            int cellIndex = -1;
            int i = 0;
            // Find the album cell under the touch point.
            while (true) {
                if (i >= thumbnails.size()) {
                    break;
                }
                PhotoThumbnail photoThumbnail = (PhotoThumbnail) thumbnails.get(i);
                photoThumbnail.getLocationOnScreen(location);
                int left = location[0];
                // Bounds are half-open: a thumbnail at left 100 with width 200 covers x from 100
                // up to, but not including, 300.
                if (x >= left && x < photoThumbnail.getWidth() + left) {
                    int top = location[1];
                    if (y >= top && y < photoThumbnail.getHeight() + top) {
                        cellIndex = i;
                        break;
                    }
                }
                i++;
            }
            // Without a hit, or when the cell index lies beyond the row's member list, it falls
            // back to the row's own entry.
            if (cellIndex < 0 || cellIndex >= this.rowHolder.row.members().size()) {
                entry = this.entry;
            } else {
                entry = (ChatEngine.Entry) this.rowHolder.row.members().get(cellIndex);
            }
        } else {
            entry = this.entry;
        }
        UUID entryId = entry.id();
        this.activity.showMessageActions(this.peer, this.rowHolder, entryId);
        // Returning true consumes the long press, so no click is delivered after it.
        return true;
    }
}
