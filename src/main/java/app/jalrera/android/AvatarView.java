package app.jalrera.android;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.UUID;

public final class AvatarView {
   public final UUID userId;
   public final FrameLayout container;
   public final TextView label;
   public final ImageView avatar;
   public Bitmap bitmap;
   public long lastUpdate;
   public long revision;
   /** When the shown photo must go; never unless set. */
   public long expiresAt = Long.MAX_VALUE;

   public AvatarView(UUID userId, FrameLayout container, TextView label, ImageView avatar) {
      this.userId = userId;
      this.container = container;
      this.label = label;
      this.avatar = avatar;
   }

   /**
    * Bumping revision first makes pending photo loads for this view stale. The image goes and the
    * label takes its place.
    */
   public void reset() {
      this.revision++;
      this.avatar.setImageDrawable(null);
      this.avatar.setVisibility(View.GONE);
      this.label.setVisibility(View.VISIBLE);
      // The drawable is cleared before the bitmap is recycled, so the ImageView no longer points
      // at it.
      if (this.bitmap != null) {
         this.bitmap.recycle();
      }

      this.bitmap = null;
   }
}
