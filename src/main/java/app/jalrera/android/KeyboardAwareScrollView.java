package app.jalrera.android;

import android.content.Context;
import android.widget.ScrollView;

/** Keeps the bottom edge of the content in place when the view's height changes. */
public final class KeyboardAwareScrollView extends ScrollView {

    public KeyboardAwareScrollView(Context context) {
        super(context);
    }

    @Override
    public final void onSizeChanged(int newW, int newH, int oldW, int oldH) {
        super.onSizeChanged(newW, newH, oldW, oldH);
        // ScrollView clamps the result. Example: shrinking by 300px scrolls down 300px. Nothing
        // happens on first layout (oldH 0) or without a child.
        int shift = oldH - newH;
        if (oldH > 0 && newH != oldH && getChildCount() > 0) {
            scrollTo(getScrollX(), getScrollY() + shift);
        }
    }
}
