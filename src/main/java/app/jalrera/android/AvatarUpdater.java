package app.jalrera.android;

import android.graphics.Bitmap;

public final class AvatarUpdater
        implements Runnable {
    public final AvatarView holder;
    public final MainActivity activity;
    public final ChatSession session;
    public final int slot;
    public final Bitmap bitmap;
    public final long token;
    public final long accountVersion;
    public final long expiry;

    public AvatarUpdater(
            MainActivity activity,
            ChatSession session,
            int slot,
            AvatarView holder,
            long token,
            long accountVersion,
            long expiry,
            Bitmap bitmap) {
        this.activity = activity;
        this.session = session;
        this.slot = slot;
        this.holder = holder;
        this.token = token;
        this.accountVersion = accountVersion;
        this.expiry = expiry;
        this.bitmap = bitmap;
    }

    @Override
    public void run() {
        // The bitmap is applied only if the same screen, session, bound holder revision and photo
        // revision are still current, and expiry lies in the future.
        if (activity.started
                && (activity.session == session)
                && (activity.generation == slot)
                && (holder.revision == token)
                && activity.isBound(holder)
                && (session.profilePhotos.revision == accountVersion)
                && (expiry
                > System.currentTimeMillis())) {
            holder.bitmap = bitmap;
            // With a null bitmap the fields are still updated, but the views are left as they
            // were.
            holder.lastUpdate = expiry;

            if (bitmap != null) {
                holder.avatar.setImageBitmap(bitmap);
                // 0 is View.VISIBLE and 8 is View.GONE.
                holder.avatar.setVisibility(0);
                holder.label.setVisibility(8);
            }
        } else if (bitmap != null) {
            // A rejected bitmap is shown nowhere, so it is recycled here.
            bitmap.recycle();
        }
    }

}
