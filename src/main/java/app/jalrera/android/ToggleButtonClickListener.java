/*
 * Checks its own button within the toggle group on every click; both kinds do the same, and the
 * clicked view is ignored in favour of the stored button's id.
 */
package app.jalrera.android;

import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.button.MaterialButtonToggleGroup;

public final class ToggleButtonClickListener implements View.OnClickListener {
  public ToggleButtonClickListener(MaterialButtonToggleGroup group, MaterialButton button, int kind) {
    this.kind = kind;
    this.group = group;
    this.button = button;
  }

  @Override
  public void onClick(View ignored) {
    switch (kind) {
      case 0 -> group.check(button.getId());
      default -> group.check(button.getId());
    }
  }

  public final int kind;
  public final MaterialButtonToggleGroup group;
  public final MaterialButton button;
}
