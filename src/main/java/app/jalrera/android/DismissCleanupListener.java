/*
 * Releases image resources when a dialog is dismissed, in three layouts chosen by kind. Kind 0
 * clears one view and zeroes its buffer, and recycles the bitmap unless shared[0] is true. Kind 1
 * does the same for the activity's viewer: it recycles only a bitmap that is not yet recycled and
 * drops the activity's reference to it. Other kinds clear a list of thumbnails and pass the
 * buffers and bitmaps to MainActivity.wipePhotos. The shared flag is a one-element array read at
 * dismiss time, so its holder can change the outcome after construction.
 */
package app.jalrera.android;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Dispose of whatever the dialog left bound to it: the image views,
 * their byte buffers and their bitmaps.
 */
public final class DismissCleanupListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object activityOrShared;
    public final Object viewOrViews;
    public final Object bytesOrBuffers;
    public final Object bitmapOrBitmaps;

    /**
     * This constructor builds kind 1, with the activity rather than a flag array in the first
     * slot.
     */
    public DismissCleanupListener(MainActivity activity, ImageView view, byte[] bytes, Bitmap bitmap) {
        this.kind = 1;
        this.activityOrShared = activity;
        this.viewOrViews = view;
        this.bytesOrBuffers = bytes;
        this.bitmapOrBitmaps = bitmap;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0 -> {
                ImageView view = (ImageView) viewOrViews;
                byte[] bytes = (byte[]) bytesOrBuffers;
                boolean[] shared = (boolean[]) activityOrShared;
                Bitmap bitmap = (Bitmap) bitmapOrBitmaps;
                view.setImageDrawable(null);
                // The array is zeroed in place, so any other holder of the same array sees it
                // wiped too.
                Arrays.fill(bytes, (byte) 0);
                // shared[0] is read at dismiss time, not at construction. A caller that sets it to
                // true later keeps the bitmap alive.
                if (!shared[0]) {
                    bitmap.recycle();
                }
            }
            case 1 -> {
                MainActivity activity = (MainActivity) activityOrShared;
                ImageView view = (ImageView) viewOrViews;
                byte[] bytes = (byte[]) bytesOrBuffers;
                Bitmap bitmap = (Bitmap) bitmapOrBitmaps;
                // Detach the drawable before its bitmap is recycled.
                view.setImageDrawable(null);
                Arrays.fill(bytes, (byte) 0);
                // The check lets this run after the bitmap was already recycled, for instance by a
                // second dismiss, without recycling it twice.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // The activity's field is cleared only while it still points at this bitmap, so a
                // newer viewer bitmap is left alone.
                if (activity.viewerBitmap == bitmap)
                    activity.viewerBitmap = null;
            }
            default -> {
                // The slots must hold real ArrayList instances, because any other List fails the
                // cast.
                List<ImageView> views = (ArrayList<ImageView>) viewOrViews;
                List<byte[]> buffers = (ArrayList<byte[]>) bytesOrBuffers;
                boolean[] shared = (boolean[]) activityOrShared;
                List<Bitmap> bitmaps = (ArrayList<Bitmap>) bitmapOrBitmaps;
                for (ImageView thumb : views)
                    thumb.setImageDrawable(null);
                // When shared[0] is true, an empty bitmap list is passed, so the buffers are still
                // wiped but no bitmap is touched.
                MainActivity.wipePhotos(buffers,
                        shared[0] ? Collections.<Bitmap>emptyList() : bitmaps);
            }
        }
    }

    /**
     * Kind 0 holds one view, buffer and bitmap. Any other kind except 1 holds lists. Both put the
     * shared flag array in activityOrShared.
     */
    public DismissCleanupListener(Object viewOrViews, Object bytesOrBuffers, boolean[] activityOrShared, Object bitmapOrBitmaps, int kind) {
        // Passing kind 1 here would make onDismiss cast the flag array to MainActivity and fail.
        this.kind = kind;
        this.viewOrViews = viewOrViews;
        this.bytesOrBuffers = bytesOrBuffers;
        this.activityOrShared = activityOrShared;
        this.bitmapOrBitmaps = bitmapOrBitmaps;
    }
}
