package app.jalrera.android;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

// Hands a decoded photo either to the chat (kind 0) or to the open photo
// viewer (kind 1). When the session is no longer current or the entry has
// expired, the bitmap is recycled and its bytes are zeroed instead.
public final class PhotoTask implements Runnable {
    public final int kind;
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final ChatEngine.Entry entry;
    public final Bitmap photo;
    public final byte[] imageBytes;
    // kind 0: List passed on with the entry; kind 1: PhotoViewerDialog.
    public final Object payload;
    // kind 0: passed on with the entry; kind 1: index shown in the viewer.
    public final int count;

    public PhotoTask(MainActivity activity, ChatSession session, int generation, ChatEngine.Entry entry, Bitmap photo, byte[] imageBytes, List parts, int count) {
        this.kind = 0;
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.entry = entry;
        this.photo = photo;
        this.imageBytes = imageBytes;
        this.payload = parts;
        this.count = count;
    }

    public PhotoTask(MainActivity activity, Bitmap photo, ChatSession session, int generation, PhotoViewerDialog viewer, ChatEngine.Entry entry, byte[] imageBytes, int index) {
        this.kind = 1;
        this.activity = activity;
        this.photo = photo;
        this.session = session;
        this.generation = generation;
        this.payload = viewer;
        this.entry = entry;
        this.imageBytes = imageBytes;
        this.count = index;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                List parts = (List) payload;
                int nextCount = count;
                MainActivity activity = this.activity;
                // Discards the photo if the chat session moved on, the activity is inactive, or the
                // entry expired. The expiry check covers decodes that finish late.
                if (!activity.isCurrent(this.session, this.generation) || !activity.isActive() || System.currentTimeMillis() >= this.entry.expiresAt()) {
                    this.photo.recycle();
                    if (this.imageBytes != null) Arrays.fill(this.imageBytes, (byte) 0);
                } else {
                // A failure while showing or refreshing becomes a generic message rather than
                // escaping run().
                try {
                    activity.showPhoto(this.entry, this.photo, this.imageBytes, parts, nextCount);
                    activity.refreshChat();
                } catch (RuntimeException e) {
                    activity.showMessage("Content unavailable.");
                }
                }
                return;
            }
            case 1: {
                PhotoViewerDialog viewer = (PhotoViewerDialog) payload;
                MainActivity activity = this.activity;
                // Every check must pass to install the photo. A null photo always takes the
                // discard branch.
                if (this.photo != null && activity.isCurrent(this.session, this.generation) && activity.isActive() && activity.photoViewer == viewer && viewer.isShowing() && System.currentTimeMillis() < this.entry.expiresAt()) {
                    // A released viewer still gets nothing, even though the checks above passed.
                    if (viewer.released) {
                        this.photo.recycle();
                        if (this.imageBytes != null) Arrays.fill(this.imageBytes, (byte) 0);
                    } else {
                    // Keep the previous bitmap and bytes so they are cleared only after the view
                    // shows the new bitmap. The view then never draws a recycled one.
                    Bitmap oldBitmap = viewer.bitmap;
                    byte[] oldImageBytes = viewer.imageBytes;
                    viewer.bitmap = this.photo;
                    viewer.imageBytes = this.imageBytes;
                    viewer.index = this.count;
                    viewer.pending = false;
                    viewer.image.setImageBitmap(this.photo);
                    // The isRecycled check avoids recycling a bitmap twice.
                    if (oldBitmap != null && !oldBitmap.isRecycled()) oldBitmap.recycle();
                    if (oldImageBytes != null) Arrays.fill(oldImageBytes, (byte) 0);
                    viewer.updateCounter();
                    }
                } else {
                    if (this.photo != null) this.photo.recycle();
                    if (this.imageBytes != null) Arrays.fill(this.imageBytes, (byte) 0);
                    // Only the viewer still held by the activity has its pending flag cleared or
                    // gets a message. A replaced viewer is left alone.
                    if (activity.photoViewer == viewer) {
                        viewer.pending = false;
                        if (this.photo == null) activity.showMessage("Photo unavailable.");
                    }
                }
                return;
            }
            default: return;
        }
    }
}
