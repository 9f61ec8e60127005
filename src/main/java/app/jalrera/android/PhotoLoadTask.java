/*
 * The task records the activity session, the generation and the profile-photo store revision when
 * it is created, and rechecks them before any reading. Your own photo comes from the store under
 * the key profile-photo, while another user's photo comes from the cache by avatar.userId.
 * Decoding happens only when bytes exist and have not expired. The AvatarUpdater is posted even
 * with a null bitmap, and it receives expiresAt and the revisions so it can apply the result on
 * the UI thread.
 */
package app.jalrera.android;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Loads an avatar off the UI thread. A stale request posts nothing. Otherwise either the result or
 * the error is posted to the activity's handler.
 */
public final class PhotoLoadTask implements Runnable {
  public final MainActivity activity;
  public final ChatSession session;
  public final int generation;
  public final long photosRevision;
  public final boolean ownPhoto;
  public final AvatarView avatar;
  public final long avatarRevision;

  public PhotoLoadTask(MainActivity activity, ChatSession session, int generation, long photosRevision, boolean ownPhoto, AvatarView avatar, long avatarRevision) {
    this.activity = activity;
    this.session = session;
    this.generation = generation;
    this.photosRevision = photosRevision;
    this.ownPhoto = ownPhoto;
    this.avatar = avatar;
    this.avatarRevision = avatarRevision;
  }

  @Override
  public void run() {
    MainActivity activity = this.activity;
    ChatSession session = this.session;
    int generation = this.generation;
    long photosRevision = this.photosRevision;
    boolean ownPhoto = this.ownPhoto;
    AvatarView avatar = this.avatar;
    long avatarRevision = this.avatarRevision;
    byte[] bytes = null;
    Bitmap bitmap = null;
    boolean delivered = false;
    try {
      // Skip stale requests.
      if (!activity.active
          || activity.session != session
          || activity.generation != generation
          || session.profilePhotos.revision != photosRevision) {
        // Returning here still runs the finally block, but bytes and bitmap are both null at this
        // point, so it does nothing.
        return;
      }
      ProfilePhotos.Cached cached = null;
      if (!ownPhoto) {
        cached = session.profilePhotos.cachedPhoto(avatar.userId);
      }
      if (ownPhoto) {
        ProfilePhotos.Own photo =
            (ProfilePhotos.Own) session.profilePhotos.read(ProfilePhotos.Own.class, "profile-photo");
        bytes = photo == null ? null : photo.photo();
      } else {
        if (cached == null) bytes = null; else bytes = cached.photo();
      }
      // Your own photo never expires. A missing cache entry gets 0, which is always in the past.
      // Example: a cached expiresAt of 5000 read when the clock shows 6000 gives a null bitmap
      // without decoding.
      long expiresAt = ownPhoto ? Long.MAX_VALUE : (
              cached == null ? 0 : cached.expiresAt()
      );
      if (bytes == null) {
        bitmap = null;
      }
      else if (expiresAt > System.currentTimeMillis()) {
        bitmap = AppHelpers.decodeProfilePhoto(bytes);
      }
      else {
        bitmap = null;
      }

      activity.handler
              .post(new AvatarUpdater(activity, session, generation, avatar, avatarRevision, photosRevision, expiresAt, bitmap));
      // The flag is set only after post returns. If post throws, the catch reports the error and
      // the finally block recycles the undelivered bitmap.
      delivered = true;
    } catch (Exception error) {
      activity.handler.post(new ProfilePhotoTask(activity, session, generation, avatar, avatarRevision, error));
    } finally {
      // Wipe the raw photo bytes; the bitmap is kept only once handed to the UI.
      if (bytes != null) {
        Arrays.fill(bytes, (byte) 0);
      }
      // Once the updater has been posted, the bitmap belongs to the UI side and must not be
      // recycled here.
      if (!delivered && bitmap != null) {
        bitmap.recycle();
      }
    }
  }
}
