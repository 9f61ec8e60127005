/*
 * Applies a decoded avatar bitmap to an AvatarView, but only if nothing has changed since the
 * bitmap was requested. The activity must be started and still on the same session and generation.
 * The holder must have the same revision and still be bound. The profile-photo revision must be
 * unchanged, and the expiry must still be in the future.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.view.View;

public final class AvatarUpdater
        implements Runnable {
    public final AvatarView holder;
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;
    public final Bitmap bitmap;
    public final long holderRevision;
    public final long accountVersion;
    public final long expiry;

    public AvatarUpdater(
            MainActivity activity,
            ChatSession session,
            int generation,
            AvatarView holder,
            long holderRevision,
            long accountVersion,
            long expiry,
            Bitmap bitmap) {
        this.activity = activity;
        this.session = session;
        this.generation = generation;
        this.holder = holder;
        this.holderRevision = holderRevision;
        this.accountVersion = accountVersion;
        this.expiry = expiry;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        if (activity.started
                && (activity.session == session)
                && (activity.generation == generation)
                && (holder.revision == holderRevision)
                && activity.isBound(holder)
                && (session.profilePhotos.revision == accountVersion)
                && (expiry
                > System.currentTimeMillis())) {
            // lastUpdate records the expiry. A null bitmap still clears holder.bitmap but leaves
            // the image and label views as they were.
            holder.bitmap = bitmap;
            holder.lastUpdate = expiry;

            if (bitmap != null) {
                holder.avatar.setImageBitmap(bitmap);
                holder.avatar.setVisibility(View.VISIBLE);
                holder.label.setVisibility(View.GONE);
            }
        } else if (bitmap != null) {
            bitmap.recycle();
        }
    }

}
