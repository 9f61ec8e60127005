/*
 * Makes backspace repeat while held: a press marks the view pressed, sends one backspace at once
 * and schedules the host's repeat runnable after 420 ms; lifting or cancelling unpresses the view
 * and removes that pending runnable.
 */
package app.jalrera.android;

import android.view.MotionEvent;
import android.view.View;

public final class PressAndHoldTouchListener implements View.OnTouchListener {
  public PressAndHoldTouchListener(EmojiPickerView host, CredentialResultCallback listener) {
    this.host = host;
    this.listener = listener;
  }

  @Override
  public boolean onTouch(View view, MotionEvent event) {
    var repeat = host.backspaceRepeat;
    switch (event.getActionMasked()) {
      case MotionEvent.ACTION_DOWN -> {
        view.setPressed(true);
        listener.sendBackspace();
        view.postDelayed(repeat, 420L);
      }
      case MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
        view.setPressed(false);
        view.removeCallbacks(repeat);
      }
    }
    // Returning true for every event, moves included, keeps the gesture on this view so the up or
    // cancel event arrives here.
    return true;
  }

  public final EmojiPickerView host;
  public final CredentialResultCallback listener;
}
