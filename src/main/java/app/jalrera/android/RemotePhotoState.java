package app.jalrera.android;

import android.graphics.Bitmap;

import java.util.HashSet;
import java.util.Set;

/**
 * The full-size photo of a remote photo session: ItemClickDispatcher selects one, the session's
 * worker loads it and RemotePhotosActivity shows it. Locked on itself.
 */
public final class RemotePhotoState {
    /** ready once the first page of ids has come; closed once the session has ended. */
    public boolean ready, closed;
    public final Set<Long> photoIds = new HashSet<>();
    /** pendingId is a selection the worker has not asked the owner for yet. */
    public Long selectedId, pendingId;
    public Bitmap photo;
    public String status = "";
    public long revision;
}
