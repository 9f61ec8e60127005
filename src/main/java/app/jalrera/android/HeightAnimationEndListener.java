/*
 * Finishes a height animation on one view. The view's tag is cleared only if it still holds this
 * animator, so a newer animation that replaced the tag keeps it. The final height is written into
 * the given layout params, alpha is reset to 1, and a layout pass is requested. Mode 0 leaves the
 * view visible, and any other mode hides it with GONE.
 */
package app.jalrera.android;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public final class HeightAnimationEndListener extends AnimatorListenerAdapter {
    public final int mode;
    public final View target;
    public final ViewGroup.LayoutParams params;
    public final int targetHeight;

    public HeightAnimationEndListener(int targetHeight, int mode, ViewGroup.LayoutParams params, LinearLayout target) {
        super();
        this.mode = mode;
        this.target = target;
        this.params = params;
        this.targetHeight = targetHeight;
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        switch (this.mode) {
            case 0:
                View view = this.target;
                // The identity check keeps an animation that ends late from clearing the tag of
                // one started after it.
                if (view.getTag() == animation) view.setTag(null);
                // Changing the params object has no effect until requestLayout runs below.
                params.height = targetHeight;
                // Reset the fade so the view is fully visible again.
                view.setAlpha(1f);
                view.requestLayout();
                return;
            default:
                View hiddenView = this.target;
                if (hiddenView.getTag() == animation) hiddenView.setTag(null);
                // GONE is set before alpha is restored, so the view is opaque the next time it
                // is shown.
                hiddenView.setVisibility(View.GONE);
                params.height = targetHeight;
                hiddenView.setAlpha(1f);
                hiddenView.requestLayout();
                return;
        }
    }
}
