package actions;

import android.view.View;

/** Stands in for a renamed view callback: onClick returns true when it handled the click. */
public interface ViewAction {
    boolean onClick(View view);
}
