/*
 * Framed thumbnail for a photo chat entry. It starts with a rounded surface background, a centered
 * 28dp image icon as placeholder, and a hidden full-size ImageView with center crop. showBitmap
 * reveals the photo, hides the placeholder and sets loaded, and setSize fixes the frame's
 * dimensions. The pressed and label fields are not set by this class.
 */
package app.jalrera.android;

import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public final class PhotoThumbnail extends FrameLayout {
  public final ChatEngine.Entry entry;
  public final ImageView photo;
  public final ImageView placeholder;
  public boolean loaded;
  public boolean pressed;
  public TextView label;

  public PhotoThumbnail(MainActivity activity, UiFactory styler, ChatEngine.Entry entry) {
    super(activity);
    this.entry = entry;
    setBackground(
        styler.roundedBackground(UiFactory.surfaceColor, 6, 0));
    // Clipping to the background outline makes the cropped photo follow the rounded corners.
    setClipToOutline(true);
    setOutlineProvider(ViewOutlineProvider.BACKGROUND);
    // The framework does not save or restore state for these views.
    setSaveEnabled(false);
    placeholder = styler.icon(R.drawable.ic_image, 28, UiFactory.mutedColor);
    FrameLayout.LayoutParams iconParams = new LayoutParams(styler.dp(28), styler.dp(28), Gravity.CENTER);
    addView(placeholder, iconParams);
    photo = new ImageView(activity);
    photo.setScaleType(ImageView.ScaleType.CENTER_CROP);
    photo.setSaveEnabled(false);
    photo.setVisibility(GONE);
    addView(photo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    setContentDescription("Photo");
  }

  /**
   * Nothing here resets loaded or hides the photo again, so once a bitmap is shown it stays shown.
   */
  public void showBitmap(Bitmap bitmap) {
    photo.setImageBitmap(bitmap);
    photo.setVisibility(VISIBLE);
    placeholder.setVisibility(GONE);
    loaded = true;
  }

  public void setSize(int width, int height) {
    ViewGroup.LayoutParams params = getLayoutParams();
    // Before the view has layout params, for example before it is added to a parent, generic
    // ViewGroup params are created. setLayoutParams then requests a new layout with the new size.
    if (params == null) {
      params = new ViewGroup.LayoutParams(width, height);
    }
    params.width = width;
    params.height = height;
    setLayoutParams(params);
  }
}
