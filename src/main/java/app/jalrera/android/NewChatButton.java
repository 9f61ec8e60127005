/*
 * Pill-shaped button with an icon and a label that can collapse to the icon alone. A single
 * fraction from 0 to 1 drives the label's width, the label's alpha and the side padding together.
 * setExpanded animates that fraction over 150 ms, or jumps straight to it when animators are
 * disabled or the view is detached. Detaching snaps any running animation to its end state.
 */
package app.jalrera.android;

import android.animation.ValueAnimator;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public final class NewChatButton extends LinearLayout
{

    public final int collapsedPadding;
    public final int expandedStartPadding;
    public final int expandedEndPadding;
    public final TextView label;
    public final int labelWidth;
    public ValueAnimator animator;
    public boolean expanded = true;
    public float fraction = 1f;

    public NewChatButton(final MainActivity activity, final UiFactory theme) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setSaveEnabled(false);
        setClickable(true);
        setFocusable(true);
        setBackground(theme.roundedBackground(UiFactory.accentColor, 18));
        setElevation(theme.dp(6));
        setFilterTouchesWhenObscured(true);

        collapsedPadding = theme.dp(16);
        expandedStartPadding = theme.dp(18);
        expandedEndPadding = theme.dp(22);

        final ImageView icon = theme.icon(R.drawable.ic_square_pen, 24, 0xffffffff);
        addView(icon, new LayoutParams(theme.dp(24), theme.dp(24)));

        label = theme.label("New chat", 15, 700, 0xffffffff);
        label.setSingleLine(true);
        label.setPadding(theme.dp(10), 0, 0, 0);
        label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        // Measured once with unspecified specs to get the label's full natural width.
        // applyFraction later scales that width.
        label.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        labelWidth = label.getMeasuredWidth();
        addView(label, new LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT));

        // Starts fully expanded, matching the defaults of expanded and fraction.
        applyFraction(1f);
    }

    public final void applyFraction(final float next) {
        fraction = next;
        final LayoutParams params = (LayoutParams) label.getLayoutParams();
        params.width = Math.round(labelWidth * next);
        label.setLayoutParams(params);
        label.setAlpha(next);

        // Padding interpolates linearly between the collapsed and expanded values. Where dp(n) is
        // n pixels, fraction 0.5 gives start padding 17 and end padding 19.
        final int start = Math.round(collapsedPadding + (expandedStartPadding - collapsedPadding) * next);
        final int end = Math.round(collapsedPadding + (expandedEndPadding - collapsedPadding) * next);
        setPadding(start, 0, end, 0);
    }

    public final void setExpanded(final boolean next) {
        // Repeat calls with the current state return early, so scroll callbacks can call this
        // often without restarting the animation.
        if (expanded == next) {
            return;
        }
        expanded = next;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        final float target = next ? 1f : 0f;
        if (!ValueAnimator.areAnimatorsEnabled() || !isAttachedToWindow()) {
            applyFraction(target);
            return;
        }
        // Starts from the current fraction rather than an end value, so reversing mid-animation
        // continues from where the button is.
        animator = ValueAnimator.ofFloat(fraction, target).setDuration(150);
        animator.addUpdateListener(new AnimationUpdateDispatcher(this, 0));
        animator.start();
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelling alone would leave the label at a partial width. Applying the target
        // afterwards keeps the layout consistent with expanded.
        if (animator != null) {
            animator.cancel();
            animator = null;
            applyFraction(expanded ? 1f : 0f);
        }
        super.onDetachedFromWindow();
    }
}
