package app.jalrera.android;

import java.security.GeneralSecurityException;

public final class ProfilePhotoTask implements Runnable {
   public final MainActivity activity;
   public final ChatSession session;
   public final int generation;
   public final AvatarView avatar;
   public final long avatarRevision;
   public final Exception error;

   public ProfilePhotoTask(MainActivity activity, ChatSession session, int generation, AvatarView avatar, long avatarRevision, Exception error) {
      this.activity = activity;
      this.session = session;
      this.generation = generation;
      this.avatar = avatar;
      this.avatarRevision = avatarRevision;
      this.error = error;
   }

   public void run() {
      MainActivity activity = this.activity;
      ChatSession session = this.session;
      int generation = this.generation;
      AvatarView avatar = this.avatar;
      long avatarRevision = this.avatarRevision;
      Exception error = this.error;
      // Acts only while session, generation and avatar revision still match. AvatarView.reset bumps
      // the revision, so a result for a reset avatar is dropped.
      if (activity.active && activity.session == session && activity.generation == generation && avatar.revision == avatarRevision && activity.isCurrentAvatar(avatar)) {
         // Security errors lock the app; any other error shows a toast only while the avatar is
         // attached to a window.
         if (!(error instanceof GeneralSecurityException) && !(error instanceof SecurityException)) {
            if (avatar.container.isAttachedToWindow()) {
               activity.showToast("Profile photo is unavailable. Try again from My profile.");
            }
         } else {
            activity.lock();
            activity.showSecurityError(error);
         }
      }

   }
}
