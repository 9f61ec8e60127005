/*
 * Gesture listener for PhotoViewerDialog that turns a qualifying horizontal fling into a move to
 * the next or previous photo. Taps and other gestures are left to the default behavior.
 */
package app.jalrera.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
  public final PhotoViewerDialog viewer;

  public SwipeListener(PhotoViewerDialog viewer) {
    super();
    this.viewer = viewer;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent e2, float speedX, float speedY) {
    // Either event may be null, and such a fling is not handled.
    if (e1 == null || e2 == null) {
      return false;
    }
    float deltaX = e2.getX() - e1.getX();
    float deltaY = e2.getY() - e1.getY();
    // Only a fast, mostly horizontal swipe of sufficient length switches photos.
    if (Math.abs(deltaX) < viewer.styler.dp(72)
        || Math.abs(deltaX) < Math.abs(deltaY) * 1.5f
        || Math.abs(speedX) < viewer.styler.dp(200)) {
      return false;
    }
    // A leftward swipe, where deltaX is negative, moves forward by one, and a rightward swipe
    // moves back by one.
    viewer.navigate(deltaX < 0 ? 1 : -1);
    return true;
  }
}
