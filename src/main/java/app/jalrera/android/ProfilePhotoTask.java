package app.jalrera.android;

import java.security.GeneralSecurityException;

public final class ProfilePhotoTask implements Runnable {
   public final MainActivity activity;
   public final ChatSession session;
   public final int generation;
   public final AvatarView photo;
   public final long version;
   public final Exception error;

   public ProfilePhotoTask(MainActivity activity, ChatSession session, int generation, AvatarView photo, long version, Exception error) {
      this.activity = activity;
      this.session = session;
      this.generation = generation;
      this.photo = photo;
      this.version = version;
      this.error = error;
   }

   public void run() {
      MainActivity activity = this.activity;
      ChatSession session = this.session;
      int generation = this.generation;
      AvatarView photo = this.photo;
      long photoVersion = this.version;
      Exception error = this.error;
      // Acts only while session, generation and photo revision still match. AvatarView.reset bumps
      // the revision, so a result for a reset photo is dropped.
      if (activity.active && activity.session == session && activity.generation == generation && photo.revision == photoVersion && activity.isCurrentAvatar(photo)) {
         // Security errors lock the app; any other error shows a toast only while the photo is
         // attached to a window.
         if (!(error instanceof GeneralSecurityException) && !(error instanceof SecurityException)) {
            if (photo.container.isAttachedToWindow()) {
               activity.showToast("Profile photo is unavailable. Try again from My profile.");
            }
         } else {
            activity.lock();
            activity.showSecurityError(error);
         }
      }

   }
}
