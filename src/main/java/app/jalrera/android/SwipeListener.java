package app.jalrera.android;

import android.view.GestureDetector;
import android.view.MotionEvent;

public final class SwipeListener extends GestureDetector.SimpleOnGestureListener {
  public final PhotoViewerDialog swipeHandler;

  public SwipeListener(PhotoViewerDialog swipeHandler) {
    super();
    this.swipeHandler = swipeHandler;
  }

  @Override
  public boolean onFling(MotionEvent e1, MotionEvent motionEvent, float speedX, float speedY) {
    // Either event may be null. The fling is then left unhandled.
    if (e1 == null || motionEvent == null) {
      return false;
    }
    float deltaX = motionEvent.getX() - e1.getX();
    float deltaY = motionEvent.getY() - e1.getY();
    // Only a fast, mostly horizontal swipe of sufficient length switches photos.
    if (Math.abs(deltaX) < swipeHandler.styler.dp(72)
        || Math.abs(deltaX) < Math.abs(deltaY) * 1.5f
        || Math.abs(speedX) < swipeHandler.styler.dp(200)) {
      return false;
    }
    // A leftward swipe (negative deltaX) goes to the next photo. A rightward one goes to the
    // previous.
    swipeHandler.navigate(deltaX < 0 ? 1 : -1);
    return true;
  }
}
