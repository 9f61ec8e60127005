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
    public final Object context;
    public final Object view0;
    public final Object data;
    public final Object view1;

    public DismissCleanupListener(MainActivity context, ImageView view0, byte[] data, Bitmap view1) {
        this.kind = 1;
        this.context = context;
        this.view0 = view0;
        this.data = data;
        this.view1 = view1;
    }

    @Override public void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0 -> {
                ImageView view = (ImageView) view0;
                byte[] bytes = (byte[]) data;
                boolean[] shared = (boolean[]) context;
                Bitmap bitmap = (Bitmap) view1;
                view.setImageDrawable(null);
                Arrays.fill(bytes, (byte) 0);
                // shared[0] is read at dismiss time, not at construction, so a change to the flag
                // made while the dialog was open still counts.
                if (!shared[0]) {
                    bitmap.recycle();
                }
            }
            case 1 -> {
                MainActivity activity = (MainActivity) context;
                ImageView view = (ImageView) view0;
                byte[] bytes = (byte[]) data;
                Bitmap bitmap = (Bitmap) view1;
                // Detach the drawable before its bitmap is recycled.
                view.setImageDrawable(null);
                Arrays.fill(bytes, (byte) 0);
                // The isRecycled check keeps a bitmap that is already recycled from being recycled
                // again.
                if (!bitmap.isRecycled()) {
                    bitmap.recycle();
                }
                // Clear the activity's reference only while it still points at this bitmap, so a
                // newer viewer bitmap is kept.
                if (activity.viewerBitmap == bitmap)
                    activity.viewerBitmap = null;
            }
            default -> {
                List<ImageView> views = (ArrayList<ImageView>) view0;
                List<byte[]> buffers = (ArrayList<byte[]>) data;
                boolean[] shared = (boolean[]) context;
                List<Bitmap> bitmaps = (ArrayList<Bitmap>) view1;
                // Thumbnails are detached before their bitmaps are passed on.
                for (ImageView thumb : views)
                    thumb.setImageDrawable(null);
                // While shared[0] is set, an empty list is passed, so only the buffers are handed
                // over.
                MainActivity.wipePhotos(buffers,
                        shared[0] ? Collections.<Bitmap>emptyList() : bitmaps);
            }
        }
    }

    /**
     * Kind 0 holds one view, buffer and bitmap. Any other kind except 1 holds lists. Both put the
     * shared flag array in context.
     */
    public DismissCleanupListener(Object view0, Object data, boolean[] context, Object view1, int kind) {
        this.kind = kind;
        this.view0 = view0;
        this.data = data;
        this.context = context;
        this.view1 = view1;
    }
}
