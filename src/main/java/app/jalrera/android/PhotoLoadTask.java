package app.jalrera.android;

import android.graphics.Bitmap;

import java.util.Arrays;

/**
 * Loads an avatar off the UI thread. A stale request posts nothing. Otherwise either the result or
 * the error is posted to resultHandler.
 */
public final class PhotoLoadTask implements Runnable {
  public final MainActivity activity;
  public final ChatSession session;
  public final int requestId;
  public final long version;
  public final boolean ownPhoto;
  public final AvatarView request;
  public final long requestedAt;

  public PhotoLoadTask(MainActivity activity, ChatSession session, int requestId, long version, boolean ownPhoto, AvatarView request, long requestedAt) {
    this.activity = activity;
    this.session = session;
    this.requestId = requestId;
    this.version = version;
    this.ownPhoto = ownPhoto;
    this.request = request;
    this.requestedAt = requestedAt;
  }

  @Override
  public void run() {
    MainActivity activity = this.activity;
    ChatSession session = this.session;
    int requestId = this.requestId;
    long version = this.version;
    boolean ownPhoto = this.ownPhoto;
    AvatarView request = this.request;
    long requestedAt = this.requestedAt;
    byte[] bytes = null;
    Bitmap bitmap = null;
    boolean delivered = false;
    try {
      // Skip stale requests.
      if (!activity.active
          || activity.session != session
          || activity.generation != requestId
          || session.profilePhotos.revision != version) {
        return;
      }
      ProfilePhotos.Cached cached = null;
      if (!ownPhoto) {
        cached = session.profilePhotos.cachedPhoto(request.userId);
      }
      if (ownPhoto) {
        ProfilePhotos.Own photo =
            (ProfilePhotos.Own) session.profilePhotos.read(ProfilePhotos.Own.class, "profile-photo");
        bytes = photo == null ? null : photo.photo();
      } else {
        if (cached == null) bytes = null; else bytes = cached.photo();
      }
      // The user's own photo never expires. A missing cache entry counts as expired (0), so
      // nothing is decoded for it.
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
              .post(new AvatarUpdater(activity, session, requestId, request, requestedAt, version, expiresAt, bitmap));
      delivered = true;
    } catch (Exception error) {
      activity.handler.post(new ProfilePhotoTask(activity, session, requestId, request, requestedAt, error));
    } finally {
      // Wipe the raw photo bytes; the bitmap is kept only once handed to the UI.
      if (bytes != null) {
        Arrays.fill(bytes, (byte) 0);
      }
      // Recycled only when nothing was posted, for example when an exception followed decoding.
      // Once posted, AvatarUpdater holds the bitmap.
      if (!delivered && bitmap != null) {
        bitmap.recycle();
      }
    }
  }
}
