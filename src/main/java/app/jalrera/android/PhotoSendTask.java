/*
 * Runs the last step of a photo send. If the request id is still current for the session and
 * photos is not empty, it sends one photo or a batch to peer, then shows one message that sums up
 * the rejected and overflow counts. For a single send, the first entries of photos and bitmaps are
 * used together.
 */
package app.jalrera.android;

import android.graphics.Bitmap;

import java.util.ArrayList;

// Sends the chosen photos if the request is still current, then reports photos
// that were rejected or left out.
public final class PhotoSendTask implements Runnable {
    public final MainActivity activity;

    public final ChatSession session;

    public final int requestId;

    public final ArrayList photos;

    public final ArrayList bitmaps;

    public final ChatEngine.Peer peer;

    public final int rejectedCount;

    public final int overflowCount;

    public PhotoSendTask(
            MainActivity activity,
            ChatSession session,
            int requestId,
            ArrayList photos,
            ArrayList bitmaps,
            ChatEngine.Peer peer,
            int rejectedCount,
            int overflowCount) {
        this.activity = activity;
        this.session = session;
        this.requestId = requestId;
        this.photos = photos;
        this.bitmaps = bitmaps;
        this.peer = peer;
        this.rejectedCount = rejectedCount;
        this.overflowCount = overflowCount;
    }

    @Override public void run() {
        // A stale request or an empty list wipes the photos. The toast shows only when the request
        // is still current, so a stale send ends silently.
        if (!activity.isCurrentRequest(session, requestId) || photos.isEmpty()) {
            MainActivity.wipePhotos(photos, bitmaps);
            if (activity.isCurrentRequest(session, requestId)) {
                activity.showToast("Image unavailable.");
            }
            return;
        }
        try {
            if (photos.size() == 1) {
                activity.sendPhoto(peer, (byte[]) photos.get(0), (Bitmap) bitmaps.get(0));
            } else {
                activity.sendPhotos(peer, photos, bitmaps);
            }
        } catch (RuntimeException error) {
            // A failed send wipes the photos and skips the summary message.
            MainActivity.wipePhotos(photos, bitmaps);
            activity.showToast("Image unavailable.");
            return;
        }
        String summary = "";
        if (rejectedCount == 1) {
            summary = "One photo could not be used.";
        } else if (rejectedCount != 0) {
            summary = rejectedCount + " photos could not be used.";
        }
        if (overflowCount > 0) {
            // Example: rejectedCount 2 and overflowCount 1 produce "2 photos could not be used.
            // Only 6 photos go at once."
            summary =
                    (summary.isEmpty() ? "" : summary + " ")
                            + "Only 6 photos go at once.";
        }
        if (!summary.isEmpty()) {
            activity.showMessage(summary);
        }
    }
}
