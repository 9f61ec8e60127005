/*
 * Routes a click to one of three targets chosen by mode: mode 0 selects an emoji picker category,
 * mode 1 switches the app theme, and any other mode moves a photo viewer. value carries the
 * category, theme or navigation index, and target must be the type its mode casts to, or the click
 * throws ClassCastException.
 */
package app.jalrera.android;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;

import util.ThemeKeys;

public final class ClickDispatcher implements View.OnClickListener {
    public final int mode;
    public final KeyEvent.Callback target;
    public final int value;

    public ClickDispatcher(KeyEvent.Callback target, int index, int mode) {
        this.mode = mode;
        this.target = target;
        this.value = index;
    }

    @Override
    public void onClick(View button) {
        switch (mode) {
            case 0:
                var view = (EmojiPickerView) target;
                view.selectCategory(value);
                break;
            case 1:
                var activity = (MainActivity) target;
                int theme = value;
                // The theme is saved and the activity recreated only when the chosen index differs
                // from the current one, so tapping the active theme does nothing; dialogs are
                // dismissed before recreate.
                if (UiFactory.themeIndex(activity) != theme) {
                    activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putString("theme", ThemeKeys.themeKey(theme)).apply();
                    activity.dismissDialogs();
                    activity.recreate();
                }
                break;
            default:
                ((PhotoViewerDialog) target).navigate(value);
                break;
        }
    }
}
