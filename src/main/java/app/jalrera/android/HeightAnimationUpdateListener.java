package app.jalrera.android;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

// Applies the animated height to a layout and sets its alpha to the fraction of
// the target height; with a target of 0, mode 0 uses alpha 0 and others alpha 1.
public final class HeightAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final View target;

    public final ViewGroup.LayoutParams params;

    public final int targetHeight;

    public final int mode;

    /**
     * The parameters are not in field order: height, mode, the layout params, and then the view
     * that fades.
     */
    public HeightAnimationUpdateListener(int height, int mode, ViewGroup.LayoutParams params, LinearLayout view) {
        this.mode = mode;
        this.params = params;
        this.target = view;
        targetHeight = height;
    }

    @Override public final void onAnimationUpdate(ValueAnimator animation) {
        switch (mode) {
            case 0:
                {
                int h = (Integer) animation.getAnimatedValue();
                this.params.height = h;
                // For example, h 30 against a target of 120 gives alpha 0.25. A zero target would
                // divide by zero, so mode 0 falls back to hidden.
                float frac = this.targetHeight == 0 ? 0f : (float) h / this.targetHeight;
                this.target.setAlpha(frac);
                // Changing params.height alone does not remeasure the view, so a new layout pass is
                // requested on every frame.
                this.target.requestLayout();
                }
                break;
            default:
                {
                int h = (Integer) animation.getAnimatedValue();
                this.params.height = h;
                // With a zero target, this mode stays fully visible instead.
                float frac = this.targetHeight == 0 ? 1f : (float) h / this.targetHeight;
                this.target.setAlpha(frac);
                this.target.requestLayout();
                }
                break;
        }
    }
}
