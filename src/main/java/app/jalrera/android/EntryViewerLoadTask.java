/*
 * Loads an entry's content for the viewer and posts the outcome to the activity's handler. It
 * returns silently when the session or position is no longer current, or when an image may not be
 * opened. It posts a failure task when no image bytes come back or decoding fails. Otherwise it
 * posts a PhotoTask with the decoded bitmap.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.os.Handler;

import java.io.IOException;
import java.util.Arrays;

/** Loads the full image of an entry and hands it to the viewer. */
public final class EntryViewerLoadTask implements ThrowingRunnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int position;
    public final ChatEngine.Entry entry;
    public final java.util.List items;
    public final int index;

    public EntryViewerLoadTask(MainActivity activity, ChatSession session, int position, ChatEngine.Entry entry,
            java.util.List items, int index) {
        this.activity = activity;
        this.session = session;
        this.position = position;
        this.entry = entry;
        this.items = items;
        this.index = index;
    }

    @Override
    public void run() {
        final MainActivity activity = this.activity;
        final Handler handler = activity.handler;
        if (!activity.isCurrent(this.session, this.position)) {
            return;
        }
        if (this.entry.image() && !activity.mayOpenImage()) {
            return;
        }
        final ChatSession session = this.session;
        final int position = this.position;
        final ChatEngine.Entry entry = this.entry;
        boolean controlledImage = false;
        // For an image whose secure store is enabled, controlledImage becomes true only after
        // unlock returns normally.
        if (entry.image()) {
            final var admin = session.secureStore;
            if (admin.isEnabled()) {
                try {
                    admin.unlock();
                    controlledImage = true;
                } catch (Exception ignored) {
                    // A failed check leaves controlledImage false.
                }
            }
        }
        final ChatEngine.Content content = session.loadContent(entry, true, true);
        final byte[] full = content.image();
        // With no image bytes, ChatActionTask kind 4 is posted instead of a viewer.
        if (full == null) {
            handler.post(new ChatActionTask(activity, session, position, entry, content, 4));
            return;
        }
        final Bitmap bitmap;
        try {
            try {
                bitmap = AppHelpers.decodeBitmap(full);
            } catch (IOException | RuntimeException ignored) {
                handler.post(new DeliveryTask(activity, session, position, 5));
                Arrays.fill(full, (byte) 0);
                return;
            }
        } catch (Throwable error) {
            Arrays.fill(full, (byte) 0);
            throw error;
        }
        // Only images that passed the device check keep their bytes; others are wiped now.
        if (!controlledImage) {
            Arrays.fill(full, (byte) 0);
        }
        // PhotoTask gets the raw bytes only for a controlled image; otherwise it gets null.
        activity.handler.post(new PhotoTask(activity, session, position,
                entry, bitmap, controlledImage ? full : null, this.items, this.index));
    }
}
