package app.jalrera.android;

import android.widget.ScrollView;

/**
 * A scroll view whose height is capped at a fixed share of the height offered
 * by its parent, or of the screen height when the parent leaves it unbounded.
 */
public final class ScaledScrollView extends ScrollView {
    public final float heightFraction;

    public ScaledScrollView(final MainActivity context) {
        super(context);
        this.heightFraction = 0.4F;
        setFillViewport(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        setClipToPadding(false);
    }

    @Override
    public final void onMeasure(final int widthSpec, final int heightSpec) {
        final var mode = MeasureSpec.getMode(heightSpec);
        // With no parent bound, the screen height is the base.
        final var parentHeight = mode == MeasureSpec.UNSPECIFIED
                ? getResources().getDisplayMetrics().heightPixels
                : MeasureSpec.getSize(heightSpec);
        // Example: a base of 2000 px with fraction 0.4 gives at most 800 px. A base of 0 still
        // gives 1 px.
        final var cap = Math.max(1, Math.round(parentHeight * heightFraction));
        super.onMeasure(
                widthSpec,
                MeasureSpec.makeMeasureSpec(cap, MeasureSpec.AT_MOST));
    }
}
