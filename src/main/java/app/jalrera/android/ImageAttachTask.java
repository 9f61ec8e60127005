/*
 * Prepares photos for sending off the UI thread. The bytes come either from the one given bitmap,
 * compressed to JPEG, or from each URI read through readOrientedBitmap. A preview is then decoded
 * for every photo, and all of it is posted to the activity handler as a PhotoSendTask. isCurrent
 * is checked before each step, and a stale session or generation ends the work quietly. Any
 * exception posts DeliveryTask mode 4 instead. Ownership of photos and previews passes on only
 * once the post succeeds; otherwise finally wipes them, and a given bitmap is recycled on every
 * path.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public final class ImageAttachTask implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final Bitmap bitmap;
    public final List uris;
    public final ChatEngine.Peer peer;
    public final int overflowCount;

    public ImageAttachTask(MainActivity activity, ChatSession session, int generation, Bitmap bitmap, ArrayList uris, ChatEngine.Peer peer, int overflowCount) {
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.bitmap = bitmap;
        this.uris = uris;
        this.peer = peer;
        this.overflowCount = overflowCount;
    }

    @Override
    public final void run() {
        MainActivity activity = this.activity;
        ChatSession session = this.session;
        int generation = this.generation;
        Bitmap bitmap = this.bitmap;
        List uris = this.uris;
        ChatEngine.Peer peer = this.peer;
        int overflowCount = this.overflowCount;
        ArrayList<byte[]> photos = new ArrayList<>();
        ArrayList<Bitmap> decoded = new ArrayList<>();
        boolean posted = false;
        try {
            byte[] bytes;
            // Returning early here still runs the finally block, so the bitmap is recycled and any
            // collected photos are wiped without posting anything.
            if (!activity.isCurrent(session, generation)) {
                return;
            }
            int skipped;
            if (bitmap == null) {
                skipped = 0;
                for (Object uriObject : uris) {
                    Uri uri = (Uri) uriObject;
                    if (!activity.isCurrent(session, generation)) {
                        return;
                    }
                    try {
                        bytes = AppHelpers.readOrientedBitmap(activity.getContentResolver(), uri);
                        photos.add(bytes);
                    } catch (Exception decodeFailure) {
                        // A decode failure aborts the send only when a single URI was given. With
                        // several URIs, the failed ones are counted in skipped and the rest go on.
                        // For example, three URIs with one unreadable give two photos and skipped
                        // 1.
                        if (uris.size() == 1) {
                            throw decodeFailure;
                        }
                        ++skipped;
                    }
                }
            } else {
                bytes = AppHelpers.compressToJpeg(bitmap);
                photos.add(bytes);
                skipped = 0;
            }
            // One photo gets a 640 preview size and several get 320 each; in the example above,
            // both photos use 320.
            int size = photos.size() == 1 ? 640 : 320;
            int count = photos.size();
            for (int photoIndex = 0; photoIndex < count; photoIndex++) {
                byte[] photo = photos.get(photoIndex);
                if (!activity.isCurrent(session, generation)) {
                    return;
                }
                Bitmap preview = AppHelpers.decodeScaled(size, photo);
                decoded.add(preview);
            }
            // posted is true only when the handler queued the task; a false return leaves the
            // cleanup to the finally block.
            posted = activity.handler.post(new PhotoSendTask(activity, session, generation, photos, decoded, peer, skipped, overflowCount));
        } catch (Exception error) {
            // Any failure, including a rethrown single-photo decode error, posts DeliveryTask with
            // mode 4 instead of a send.
            activity.handler.post(new DeliveryTask(activity, session, generation, 4));
        } finally {
            if (bitmap != null) {
                bitmap.recycle();
            }
            // Once posted, the send task owns the photos and previews.
            if (!posted) {
                MainActivity.wipePhotos(photos, decoded);
            }
        }
    }
}
