/*
 * Forwards each animation frame to one of three view types, chosen by mode. Mode 0 passes the
 * animated float to a NewChatButton as a fraction, mode 1 passes it to a SwipeRowLayout as an
 * offset, and any other mode only redraws a SwipeReplyLayout.
 */
package app.jalrera.android;

import android.animation.ValueAnimator;
import android.view.ViewGroup;

// Animation-frame forwarders: one shared listener, three behaviours.
public final class AnimationUpdateDispatcher
        implements ValueAnimator.AnimatorUpdateListener {
    public final int mode;

    public final ViewGroup target;

    public AnimationUpdateDispatcher(ViewGroup target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator a) {
        // mode must match the concrete type of target, and modes 0 and 1 need a Float animated
        // value. Otherwise the casts throw ClassCastException on the first frame.
        switch (mode) {
            case 0 -> {
                NewChatButton button = (NewChatButton) target;
                button.applyFraction((Float) a.getAnimatedValue());
            }
            case 1 -> {
                SwipeRowLayout row = (SwipeRowLayout) target;
                row.applyOffset((Float) a.getAnimatedValue());
            }
            default -> ((SwipeReplyLayout) target).invalidate();
        }
    }
}
